/* Stand-in for AndEngine (not served): a plain replacement with only the members this project calls; no rendering. */
package org.andengine.opengl.vbo;

/** Holds no buffers: nothing is rendered. */
public class VertexBufferObjectManager {
}
