/*
 * Plain holder for a post's image URLs, video URLs and description text, filled through the
 * constructor or the setters.
 */
package com.welrevel.videodownloader;

import java.util.ArrayList;

public class TweetInfo {
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> videos = new ArrayList<>();
    private String description;

    /**
     * The lists are stored as given, not copied, so a change the caller later makes to a passed-in
     * or returned list shows up in this object.
     */
    public TweetInfo(ArrayList<String> images, ArrayList<String> videos, String description) {
        this.images = images;
        this.videos = videos;
        this.description = description;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public void setVideos(ArrayList<String> videos) {
        this.videos = videos;
    }

    public ArrayList<String> getVideos() {
        return videos;
    }
}
