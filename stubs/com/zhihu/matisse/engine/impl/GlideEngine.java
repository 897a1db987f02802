// Stand-in for Matisse's com.zhihu.matisse.engine.impl.GlideEngine. The stand-in picker shows no
// thumbnails, so the engine is only carried along.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
