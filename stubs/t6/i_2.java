// Stand-in for a media library's subtitle interface, under the renamed name the project uses (no
// registry serves it so): next event index, event time, cues at a time, event count.
package t6;

import java.util.List;

public interface i_2 {
    int a(long timeUs);

    long b(int index);

    List<b_2> c(long timeUs);

    int d();
}
