package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request, which is served only without the builder's
 * members that Main calls. The stand-in client in p3 uses the interval; it has no use for the rest.
 */
public final class LocationRequest {

	private final long intervalMillis;

	private LocationRequest(long intervalMillis) {
		this.intervalMillis = intervalMillis;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public static final class Builder {

		private final long intervalMillis;

		public Builder(long intervalMillis) {
			this.intervalMillis = intervalMillis;
		}

		public Builder c(int value) {
			return this;
		}

		public Builder g(int value) {
			return this;
		}

		public Builder f(int value) {
			return this;
		}

		public Builder b(long value) {
			return this;
		}

		public Builder d(long value) {
			return this;
		}

		public LocationRequest build() {
			return new LocationRequest(intervalMillis);
		}
	}
}
