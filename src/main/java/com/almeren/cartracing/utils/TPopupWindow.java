/*
 * Adds nothing to PopupWindow; it behaves exactly like the base class.
 */
package com.almeren.cartracing.utils;

import android.widget.PopupWindow;

public class TPopupWindow extends PopupWindow {};
