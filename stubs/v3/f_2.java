package v3;

/** Stand-in for Play services' success listener. */
public interface f_2<T> {

	void b(T result);
}
