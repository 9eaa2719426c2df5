package u4;

/** Stand-in for Play's review info, handed from the request to the flow. */
public class b_2 {
}
