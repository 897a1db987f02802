// Stand-in for the small-video recorder's com.mabeijianxi.smallvideorecord2.model.AutoVBRMode: the
// variable-bitrate choice for H.264 compression. The stand-in compressor copies the video, so it is
// only carried along.
package com.mabeijianxi.smallvideorecord2.model;

public class AutoVBRMode {
}
