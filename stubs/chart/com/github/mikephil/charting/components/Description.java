/*
 * Stand-in for the chart library com.github.mikephil.charting (3.0.x API), which no registry here
 * serves: only the members the app calls, written from its callers. The views really draw.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart; the app only switches it off, and it has no text here.
 */
public class Description extends ComponentBase {
}
