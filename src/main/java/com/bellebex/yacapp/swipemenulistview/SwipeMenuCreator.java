/*
 * Callback with one method, create, which is handed a SwipeMenu instance.
 */
package com.bellebex.yacapp.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
