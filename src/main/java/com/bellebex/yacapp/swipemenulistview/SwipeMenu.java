package com.bellebex.yacapp.swipemenulistview;

/**
 * Menu handed to SwipeMenuCreator.create. Nothing in the app fills it yet.
 */
public class SwipeMenu {

}
