/*
 * Represents one ARGB colour in two forms: four channels from 0 to 255, and the same 32 bits held
 * unsigned in a long. The two constructors fill both forms; the channel accessors and toString
 * read back from the long, and getARGB repacks the channels into a signed int. The named constants
 * are packed ints in the same layout. getOpaque unpacks two of them and blends one over the other
 * into a fully opaque result.
 */
package privania.utils;

import privania.math.Maths;

public class Colour
{
    /**
     * Both constructors set these channel fields, but the accessors do not read them, so they
     * match value only because both are filled together.
     */
    private int alpha;
    private int red;
    private int green;
    private int blue;

    /**
     * The ARGB bits as an unsigned value from 0 to 0xFFFFFFFF; because it is a long, the shifts in
     * the accessors never bring in sign bits, so each channel comes out between 0 and 255.
     */
    private long value;

    /**
     * Packed ARGB with alpha in the top byte; every constant except TRANSPARENT has alpha 0xFF, so
     * as ints they are negative. Some names share a value, such as the GRAY and GREY spellings,
     * AQUA and CYAN, and FUCHSIA and MAGENTA.
     */
    public static final int ALICEBLUE = 0xFFF0F8FF;
    public static final int ANTIQUEWHITE = 0xFFFAEBD7;
    public static final int AQUA = 0xFF00FFFF;
    public static final int AQUAMARINE = 0xFF7FFFD4;
    public static final int AZURE = 0xFFF0FFFF;
    public static final int BEIGE = 0xFFF5F5DC;
    public static final int BISQUE = 0xFFFFE4C4;
    public static final int BLACK = 0xFF000000;
    public static final int BLANCHEDALMOND = 0xFFFFEBCD;
    public static final int BLUE = 0xFF0000FF;
    public static final int BLUEVIOLET = 0xFF8A2BE2;
    public static final int BROWN = 0xFFA52A2A;
    public static final int BURLYWOOD = 0xFFDEB887;
    public static final int CADETBLUE = 0xFF5F9EA0;
    public static final int CHARTREUSE = 0xFF7FFF00;
    public static final int CHOCOLATE = 0xFFD2691E;
    public static final int CORAL = 0xFFFF7F50;
    public static final int CORNFLOWERBLUE = 0xFF6495ED;
    public static final int CORNSILK = 0xFFFFF8DC;
    public static final int CRIMSON = 0xFFDC143C;
    public static final int CYAN = 0xFF00FFFF;
    public static final int DARKBLUE = 0xFF00008B;
    public static final int DARKCYAN = 0xFF008B8B;
    public static final int DARKGOLDENROD = 0xFFB8860B;
    public static final int DARKGRAY = 0xFFA9A9A9;
    public static final int DARKGREEN = 0xFF006400;
    public static final int DARKGREY = 0xFFA9A9A9;
    public static final int DARKKHAKI = 0xFFBDB76B;
    public static final int DARKMAGENTA = 0xFF8B008B;
    public static final int DARKOLIVEGREEN = 0xFF556B2F;
    public static final int DARKORANGE = 0xFFFF8C00;
    public static final int DARKORCHID = 0xFF9932CC;
    public static final int DARKRED = 0xFF8B0000;
    public static final int DARKSALMON = 0xFFE9967A;
    public static final int DARKSEAGREEN = 0xFF8FBC8F;
    public static final int DARKSLATEBLUE = 0xFF483D8B;
    public static final int DARKSLATEGRAY = 0xFF2F4F4F;
    public static final int DARKSLATEGREY = 0xFF2F4F4F;
    public static final int DARKTURQUOISE = 0xFF00CED1;
    public static final int DARKVIOLET = 0xFF9400D3;
    public static final int DEEPPINK = 0xFFFF1493;
    public static final int DEEPSKYBLUE = 0xFF00BFFF;
    public static final int DIMGRAY = 0xFF696969;
    public static final int DIMGREY = 0xFF696969;
    public static final int DODGERBLUE = 0xFF1E90FF;
    public static final int FIREBRICK = 0xFFB22222;
    public static final int FLORALWHITE = 0xFFFFFAF0;
    public static final int FORESTGREEN = 0xFF228B22;
    public static final int FUCHSIA = 0xFFFF00FF;
    public static final int GAINSBORO = 0xFFDCDCDC;
    public static final int GHOSTWHITE = 0xFFF8F8FF;
    public static final int GOLD = 0xFFFFD700;
    public static final int GOLDENROD = 0xFFDAA520;
    public static final int GRAY = 0xFF808080;
    public static final int GREEN = 0xFF008000;
    public static final int GREENYELLOW = 0xFFADFF2F;
    public static final int GREY = 0xFF808080;
    public static final int HONEYDEW = 0xFFF0FFF0;
    public static final int HOTPINK = 0xFFFF69B4;
    public static final int INDIANRED = 0xFFCD5C5C;
    public static final int INDIGO = 0xFF4B0082;
    public static final int IVORY = 0xFFFFFFF0;
    public static final int KHAKI = 0xFFF0E68C;
    public static final int LAVENDER = 0xFFE6E6FA;
    public static final int LAVENDERBLUSH = 0xFFFFF0F5;
    public static final int LAWNGREEN = 0xFF7CFC00;
    public static final int LEMONCHIFFON = 0xFFFFFACD;
    public static final int LIGHTBLUE = 0xFFADD8E6;
    public static final int LIGHTCORAL = 0xFFF08080;
    public static final int LIGHTCYAN = 0xFFE0FFFF;
    public static final int LIGHTGOLDENRODYELLOW = 0xFFFAFAD2;
    public static final int LIGHTGRAY = 0xFFD3D3D3;
    public static final int LIGHTGREEN = 0xFF90EE90;
    public static final int LIGHTGREY = 0xFFD3D3D3;
    public static final int LIGHTPINK = 0xFFFFB6C1;
    public static final int LIGHTSALMON = 0xFFFFA07A;
    public static final int LIGHTSEAGREEN = 0xFF20B2AA;
    public static final int LIGHTSKYBLUE = 0xFF87CEFA;
    public static final int LIGHTSLATEGRAY = 0xFF778899;
    public static final int LIGHTSLATEGREY = 0xFF778899;
    public static final int LIGHTSTEELBLUE = 0xFFB0C4DE;
    public static final int LIGHTYELLOW = 0xFFFFFFE0;
    public static final int LIME = 0xFF00FF00;
    public static final int LIMEGREEN = 0xFF32CD32;
    public static final int LINEN = 0xFFFAF0E6;
    public static final int MAGENTA = 0xFFFF00FF;
    public static final int MAROON = 0xFF800000;
    public static final int MEDIUMAQUAMARINE = 0xFF66CDAA;
    public static final int MEDIUMBLUE = 0xFF0000CD;
    public static final int MEDIUMORCHID = 0xFFBA55D3;
    public static final int MEDIUMPURPLE = 0xFF9370DB;
    public static final int MEDIUMSEAGREEN = 0xFF3CB371;
    public static final int MEDIUMSLATEBLUE = 0xFF7B68EE;
    public static final int MEDIUMSPRINGGREEN = 0xFF00FA9A;
    public static final int MEDIUMTURQUOISE = 0xFF48D1CC;
    public static final int MEDIUMVIOLETRED = 0xFFC71585;
    public static final int MIDNIGHTBLUE = 0xFF191970;
    public static final int MINTCREAM = 0xFFF5FFFA;
    public static final int MISTYROSE = 0xFFFFE4E1;
    public static final int MOCCASIN = 0xFFFFE4B5;
    public static final int NAVAJOWHITE = 0xFFFFDEAD;
    public static final int NAVY = 0xFF000080;
    public static final int OLDLACE = 0xFFFDF5E6;
    public static final int OLIVE = 0xFF808000;
    public static final int OLIVEDRAB = 0xFF6B8E23;
    public static final int ORANGE = 0xFFFFA500;
    public static final int ORANGERED = 0xFFFF4500;
    public static final int ORCHID = 0xFFDA70D6;
    public static final int PALEGOLDENROD = 0xFFEEE8AA;
    public static final int PALEGREEN = 0xFF98FB98;
    public static final int PALETURQUOISE = 0xFFAFEEEE;
    public static final int PALEVIOLETRED = 0xFFDB7093;
    public static final int PAPAYAWHIP = 0xFFFFEFD5;
    public static final int PEACHPUFF = 0xFFFFDAB9;
    public static final int PERU = 0xFFCD853F;
    public static final int PINK = 0xFFFFC0CB;
    public static final int PLUM = 0xFFDDA0DD;
    public static final int POWDERBLUE = 0xFFB0E0E6;
    public static final int PURPLE = 0xFF800080;
    public static final int RED = 0xFFFF0000;
    public static final int ROSYBROWN = 0xFFBC8F8F;
    public static final int ROYALBLUE = 0xFF4169E1;
    public static final int SADDLEBROWN = 0xFF8B4513;
    public static final int SALMON = 0xFFFA8072;
    public static final int SANDYBROWN = 0xFFF4A460;
    public static final int SEAGREEN = 0xFF2E8B57;
    public static final int SEASHELL = 0xFFFFF5EE;
    public static final int SIENNA = 0xFFA0522D;
    public static final int SILVER = 0xFFC0C0C0;
    public static final int SKYBLUE = 0xFF87CEEB;
    public static final int SLATEBLUE = 0xFF6A5ACD;
    public static final int SLATEGRAY = 0xFF708090;
    public static final int SLATEGREY = 0xFF708090;
    public static final int SNOW = 0xFFFFFAFA;
    public static final int SPRINGGREEN = 0xFF00FF7F;
    public static final int STEELBLUE = 0xFF4682B4;
    public static final int TAN = 0xFFD2B48C;
    public static final int TEAL = 0xFF008080;
    public static final int THISTLE = 0xFFD8BFD8;
    public static final int TOMATO = 0xFFFF6347;
    public static final int TRANSPARENT = 0x00000000;
    public static final int TURQUOISE = 0xFF40E0D0;
    public static final int VIOLET = 0xFFEE82EE;
    public static final int WHEAT = 0xFFF5DEB3;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int WHITESMOKE = 0xFFF5F5F5;
    public static final int YELLOW = 0xFFFFFF00;
    public static final int YELLOWGREEN = 0xFF9ACD32;

    /**
     * Arguments come in the order red, green, blue, alpha, and each is taken as 0 to 255; getARGB
     * packs them without masking, so a larger value would reach into the neighbouring byte.
     */
    public Colour(int r, int g, int b, int a)
    {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
        this.value = getUint(getARGB());
    }
    /**
     * Takes a packed ARGB int, including a negative one such as a named constant, and splits it
     * into channels by reading back from value.
     */
    public Colour(int argb)
    {
        // value must be set first, because the four accessors below read it rather than the
        // channel fields.
        this.value = getUint(argb);
        this.red = this.red();
        this.green = this.green();
        this.blue = this.blue();
        this.alpha = this.alpha();
    }

    /**
     * Packs the channel fields; with alpha 255 the top bit is set, so the int is negative, for
     * example 0xFF000000 for opaque black.
     */
    public int getARGB()
    {
        return (this.alpha << 24) | (this.red << 16) | (this.green << 8) | this.blue;
    }


    public int alpha()
    {
        // Shifts the channel down to the low byte and keeps it with % 256, which on this
        // non-negative long equals masking with 0xFF. For 0x80FF0000, value is 2164195328;
        // shifting by 24 gives 128, so alpha is 128, and red, shifted by 16 to 0x80FF, comes out
        // as 255.
        return (int)((this.value >> 24) % 0x100); // 0xFF + 1
    }
    public int red()
    {
        return (int)((this.value >> 16) % 0x100);
    }
    public int green()
    {
        return (int)((this.value >> 8) % 0x100);
    }
    public int blue()
    {
        return (int)((this.value) % 0x100);
    }

    public String toString()
    {
        // Prints red, green, blue and alpha in that order, each padded to three digits, such as
        // [255, 000, 000, 128].
        return String.format("[%03d, %03d, %03d, %03d]",
            this.red(), this.green(), this.blue(), this.alpha()
        );
    }

    /**
     * Converts an integer into an unsigned integer (long)
     */
    public static long getUint(final int i)
    {
        // Widening keeps the sign, so the mask clears the upper 32 bits: -1 becomes 4294967295 and
        // 0xFF000000 becomes 4278190080.
        return ((long)i) & 0xFFFFFFFFL;
    }

    /**
     * Blends foreground over background and returns an opaque ARGB int; only the background's
     * alpha sets the weight, and the result's alpha is always 255.
     */
    public static int getOpaque(final int foreground, final int background)
    {
        Colour f = new Colour(foreground);
        Colour b = new Colour(background);

        // The ratio is 0 for an opaque background and 1 for a fully transparent one; a background
        // alpha of 51 gives 1 - 0.2 = 0.8.
        double bgRatio = 1 - (b.alpha() / 255.0);

        // Each channel goes through Maths.lerp with the background channel first, the foreground
        // channel second and bgRatio as the weight; the foreground's alpha is never read.
        int red = Maths.lerp(b.red(), f.red(), bgRatio);
        int green = Maths.lerp(b.green(), f.green(), bgRatio);
        int blue = Maths.lerp(b.blue(), f.blue(), bgRatio);

        return (new Colour(red, green, blue, 255)).getARGB();
    }
}
