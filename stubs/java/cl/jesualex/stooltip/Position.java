// Stand-in for sTooltip's Position (sTooltip is not served here): which side of its anchor view a
// tooltip appears on.
package cl.jesualex.stooltip;

public enum Position {
    TOP,
    BOTTOM
}
