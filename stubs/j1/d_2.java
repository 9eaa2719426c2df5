package j1;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the ad SDK's event logger: b keeps an event; with no server, a sends nothing. */
public class d_2 {

	public final List<t_2> events = new ArrayList<>();

	public void b(t_2 event) {
		events.add(event);
	}

	public void a(Activity activity) {
	}
}
