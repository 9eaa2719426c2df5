package v3;

/** Stand-in for Play services' completion listener. */
public interface d_2<T> {

	void a(i_2<T> task);
}
