package com.fenlavex.interfaces;

/**
 * Notified with the position where a DragableObject was let go.
 */
public interface DragableListener {
	void releasedObject(float x, float y);
}
