// Stand-in for a media library's annotation, under the renamed name the project uses (no registry
// serves it so).
package i7;

public @interface i0_2 {
}
