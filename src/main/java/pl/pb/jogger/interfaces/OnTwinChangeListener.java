/*
 * A listener that is told of a change and gets the new value as an untyped Object.
 */
package pl.pb.jogger.interfaces;

public interface OnTwinChangeListener {
	public void valueChanged(Object value);
}
