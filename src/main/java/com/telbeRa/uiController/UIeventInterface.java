/*
 * Single-method contract for controllers that build or refresh their UI on demand.
 */
package com.telbeRa.uiController;

public interface UIeventInterface {
	public void updateUI();
}
