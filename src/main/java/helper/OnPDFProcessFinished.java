/*
 * Callback interface reporting a status message and a ChartDrawer PDF process state.
 */
package helper;

public interface OnPDFProcessFinished {
    public void onProcessStatus(String msg, ChartDrawer.PDFProcessStates state_finished);
}
