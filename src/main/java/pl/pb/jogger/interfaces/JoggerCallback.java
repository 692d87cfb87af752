/*
 * Receives viewport range changes, data-change notices and requests to enable or disable
 * scrolling.
 */
package pl.pb.jogger.interfaces;

public interface JoggerCallback {
	public void onViewPortChange(int min, int max);
	public void onDataChange();
	public void setScrollState(boolean enable);
}
