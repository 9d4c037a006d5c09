package com.brarador.buddhas.pages;

/**
 * 动态里的视频全屏播放（extras video_url、video_cover_url），与 BannerVideoPage 相同。
 */
public class SimpleVideoPage extends BannerVideoPage {
}
