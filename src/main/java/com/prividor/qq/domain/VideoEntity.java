/*
 * Mutable holder for one video's ID, title, duration, size and file path, all public fields.
 */
package com.prividor.qq.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public int duration;
    public int size;
    public String filePath;
}
