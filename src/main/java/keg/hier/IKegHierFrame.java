package keg.hier;

/**
 * Marker interface for the frames created by KegHier.
 */
public interface IKegHierFrame {
}
