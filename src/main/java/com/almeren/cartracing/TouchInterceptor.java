package com.almeren.cartracing;

/**
 * The drag-and-drop hook of the maintenance item list: a DropListener is told that the row at
 * from was dropped at to. Its callers use nothing else.
 */
public class TouchInterceptor {
	public interface DropListener {
		void drop(int from, int to);
	}
}
