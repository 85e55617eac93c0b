/*
 * Moves keyboard focus through a fixed component array. Forward and backward moves look up the
 * current component by equals and step to its neighbour, wrapping at both ends. The first, default
 * and initial component is the array's first entry and the last component is its final entry, so
 * with an empty array these calls throw.
 */
package de.valmevel.wppsi4.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

public class MyFocusTraversalPolicy extends FocusTraversalPolicy {

	private Component[] myFocusOrder;


	public MyFocusTraversalPolicy(Component[] myFocusOrder) {
		this.myFocusOrder = myFocusOrder;
	}

	/**
	 * Linear search that returns null when c is not in the array. From the last entry it wraps to
	 * index 0.
	 */
	private Component nextFocusableComponent(Component c) {

		int i = 0;
		boolean found = false;
		Component next = null;
		while (i < myFocusOrder.length && !found) {
			if (myFocusOrder[i].equals(c)) {
				found = true;
			} else {
				i++;
			}
		}
		if (found) {
			if (i == myFocusOrder.length - 1) {
				next = myFocusOrder[0];
			} else {
				next = myFocusOrder[i+1];
			}
		}
		return next;
	}

	/**
	 * Mirror of nextFocusableComponent: from index 0 it wraps to the last entry, and it returns
	 * null when c is absent.
	 */
	private Component previousFocusableComponent(Component c) {

		int i = 0;
		boolean found = false;
		Component prev = null;

		while (i < myFocusOrder.length && !found) {
			if (myFocusOrder[i].equals(c)) {
				found = true;
			} else {
				i++;
			}
		}

		if (found) {
			if (i == 0) {
				prev = myFocusOrder[myFocusOrder.length - 1];
			} else {
				prev = myFocusOrder[i-1];
			}
		}

		return prev;
	}


	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		return nextFocusableComponent(aComponent);
	}

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		return previousFocusableComponent(aComponent);
	}

	public Component getDefaultComponent(Container focusCycleRoot)
	{
		return myFocusOrder[0];
	}

	public Component getInitialComponent(Window window) {
		return myFocusOrder[0];
	}

	public java.awt.Component getFirstComponent(java.awt.Container focusCycleRoot)
	{
		return myFocusOrder[0];
	}

	public java.awt.Component getLastComponent(java.awt.Container focusCycleRoot)
	{
		return myFocusOrder[myFocusOrder.length - 1];
	}

}
