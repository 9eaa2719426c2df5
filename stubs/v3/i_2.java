package v3;

import android.app.Activity;

/**
 * Stand-in for Play services' task. A task is complete when made, with a result or an exception,
 * so a listener added to it runs at once: h and f on success, e on failure, c on completion.
 */
public class i_2<T> {

	private final T result;
	private final Exception exception;

	public i_2(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public i_2<T> h(f_2<T> listener) {
		if (exception == null) {
			listener.b(result);
		}
		return this;
	}

	public i_2<T> f(Activity activity, f_2<T> listener) {
		return h(listener);
	}

	public i_2<T> e(e_2 listener) {
		if (exception != null) {
			listener.e(exception);
		}
		return this;
	}

	public i_2<T> c(d_2<T> listener) {
		listener.a(this);
		return this;
	}

	public boolean p() {
		return exception == null;
	}

	public T m() {
		return result;
	}
}
