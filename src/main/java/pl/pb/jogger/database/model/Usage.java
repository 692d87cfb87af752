/*
 * Declares an empty model type with no fields or methods.
 */
package pl.pb.jogger.database.model;

public class Usage {

}
