// Stand-in for the Matisse picker library (not served): Glide-backed engine, here a plain marker without Glide.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
