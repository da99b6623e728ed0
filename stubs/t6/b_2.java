// Stand-in for a media library's subtitle cue, under the renamed name the project uses (no
// registry serves it so).
package t6;

public class b_2 {
}
