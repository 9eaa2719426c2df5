package v3;

/** Stand-in for Play services' failure listener. */
public interface e_2 {

	void e(Exception exception);
}
