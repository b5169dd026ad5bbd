// Stand-in for the Matisse picker library (not served): thumbnail-engine type; nothing is drawn here.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
