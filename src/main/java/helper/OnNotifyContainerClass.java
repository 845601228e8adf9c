/*
 * Callback interface that passes a selected radio button id to its implementer.
 */
package helper;

public interface OnNotifyContainerClass {
    public void OnNotifyRadioBtnId(int id);
}
