package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

/**
 * A welcome (splash) image as the server lists it: the image, the page it opens, its title and
 * author.
 */
public class WelcomeImgEntity implements Serializable {
    public Long id;
    public String vid;
    public String image_url;
    public String evvidex_url;
    public String title;
    public String author_name;
}
