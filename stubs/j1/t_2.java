package j1;

import android.location.Location;

import java.util.Date;
import java.util.Set;

/** Stand-in for the ad SDK's event: h, g, i and a set its action, time, location and tags. */
public class t_2 {

	/** The event's action. */
	public static class a_2 {
	}

	public a_2 action;
	public Date time;
	public Location location;
	public Set<String> tags;

	public static t_2 b() {
		return new t_2();
	}

	public a_2 d() {
		return new a_2();
	}

	public Date c() {
		return new Date();
	}

	/** The stand-in has no location of its own. */
	public Location f() {
		return null;
	}

	public t_2 h(a_2 action) {
		this.action = action;
		return this;
	}

	public t_2 g(Date time) {
		this.time = time;
		return this;
	}

	public t_2 i(Location location) {
		this.location = location;
		return this;
	}

	public t_2 a(Set<String> tags) {
		this.tags = tags;
		return this;
	}
}
