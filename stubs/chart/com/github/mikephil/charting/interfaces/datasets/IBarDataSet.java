/*
 * Stand-in for the chart library com.github.mikephil.charting (3.0.x API), which no registry here
 * serves: only the members the app calls, written from its callers. The views really draw.
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set drawn as bars.
 */
public interface IBarDataSet {
}
