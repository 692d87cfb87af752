/*
 * A listener that is told a value changed, without receiving the value.
 */
package pl.pb.jogger.interfaces;

public interface OnValueChangeListener {
	public void valueChanged();
}
