package privania.text;

/**
 * Plain holders for the font header tables, filled field by field elsewhere.
 */
public class Headers
{
    class OffsetTable
    {
        public int scalerType;
        public short numTables;
        public short searchRange;
        public short entrySelector;
        public short rangeShift;

        public String toString()
        {
            return String.format("[%d, %d, %d, %d, %d]",
                scalerType,
                numTables, searchRange,
                entrySelector, rangeShift
            );
        }
    }

    class TableEntry
    {
        public int tag;

        public int checkSum;
        public int offset;
        public int length;

        /**
         * Unpacks the four-byte tag from the highest byte to the lowest; for example, 0x68656164
         * gives the characters 0x68, 0x65, 0x61, 0x64 in that order.
         */
        public String toString()
        {
            String tableName = "";
            for (int b = 3; b >= 0; b--)
            {
                // The mask keeps one byte, so the result is always in 0..255 even when tag is
                // negative.
                final char c = (char)((tag >> (8 * b)) & 0xFF);
                tableName += c;
            }

            return tableName;
        }
    }

    class MaxP
    {
        /**
         * Held as a raw int; the version is a 16.16 fixed-point value, so 0x00005000 is 0.3125.
         */
        public int version; // fixed, 0x00005000
        public short numGlyphs; // required
        public short maxPoints; // max number of points in a non-composite glyph
        public short maxContours; // max number of contours in a non-composite glyph
        public short maxComponentPoints; // max number of points in a composite glyph
        public short maxComponentContours; // max number of contours in a composite glyph
        public short maxZones; // 1 if instructions arent't used (required)
        public short maxTwilightPoints; // max points in Z0 points unused if zones==1
        public short maxStorage; // number of Storage area locations unused if zones==1
        public short maxFunctionDefs; // number of FDEFs (required) must be > 0
        public short maxInstructionDefs; // number of IDEFs (required) must be > 0
        public short maxStackElements; // maximum stack depth
        public short maxSizeOfInstructions; // maximum byte count for glyph instructions
        public short maxComponentElements; // maximum number of components at glyph top level
        public short maxComponentDepth; // maximum level of recursion; 1 for simple componnts
    }

    class HorizontalHeaderTable
    {
        public int version;
        public short ascent;
        public short descent;
        public short lineGap;

        public short advanceWidthMax;
        public short minLeftSideBearing;
        public short minRightSideBearing;

        public short xMaxExtent;
        public short caretSlopeRise;
        public short caretSlopeRun;
        public short caretOffset;

        public short reserved;
        public short reserved1;
        public short reserved2;
        public short reserved4;

        public short metricDataFormat;
        /**
         * Counts the full advance-and-bearing entries; glyphs past this count reuse the last
         * advance width.
         */
        public short numOfLongHorMetrics;
    }

    class VerticalHeaderTable
    {
        public int version;
        public short vertTypoAscender;
        public short vertTypoDescender;
        public short vertTypoLineGap;

        public short advanceHeightMax;

        /**
            advance(X)Y - [top - bottom] = max(glyph height + top side bearing + bottom side bearing)
                - if topBearing is positive, the glyph starts below the origin
                - if bottomBearing is positive, the glyph ends above the origin

            positive bearings is x from x=0,y=0

            [Y extent of glyph] + [topSideBearing] <  [advanceY]
            [topSideBearing] + [Y extent of glyph] + [bottomSideBearing] == [advanceY]
         */

        public short minTopSideBearing;
        public short minBottomSideBearing;
        public short yMaxExtent;

        public short caretSlopeRise;
        public short caretSlopeRun;
        public short caretOffset;

        public short reserved;
        public short reserved1;
        public short reserved2;
        public short reserved4;

        public short metricDataFormat;
        /**
         * Same role as numOfLongHorMetrics, but for the vertical metrics entries.
         */
        public short numOfLongVerMetrics;
    }

    class LongHorMetric
    {
        public short advanceWidth;
        public short leftSideBearing;
        
        /*
            The left side bearing is the vector between the advance point 
            and the Y-axis, a negative value would mean that the table
            shares the pixels with the next table.

            The absolute value of the side bearing would mean the amount of pixels
            that the table shares.
         */
    }

    class TrueTypeHeader
    {
        public int version;

        // Set by font manufacturer.
        public int fontRevision;

        /**
         * To compute: set it to 0, sum the entire font as ULONG,
         * then store 0xB1B0AFBA - sum.
         * 
         * The checksum for the ‘head’ table could be wrong and this marks the whole font as invalid.
         */
        public int checkSumAdjustment;

        /**
         * In a valid 'head' table this holds 0x5F0F3CF5.
         */
        public int magicNumber;

        public short flags;
        /*
        Bit 0: Baseline for font at y=0;
        
        Bit 1: Left sidebearing point at x=0 (relevant only for TrueType rasterizers) —
            see the note under table 5 on the bearing;
        
        Bit 2: Instructions may depend on point size;
        
        Bit 3: Force ppem to integer values for all internal scaler math;
        
                    may use fractional ppem sizes if this bit is clear;
        
        Bit 4: Instructions may alter advance width (the advance widths
            might not scale linearly);
        
        
        Bits 5-10: Not used;
        
        
        Bit 11: Font data is ‘lossless’ as a result of having been subjected to optimizing transformation and/or
        compression (such as compressing compiled TrueType glyph-bytecode or TrueType font files.) This
        bit should be set to 0 for non-compressed fonts, or fonts compressed by non-lossless algorithms. See
        table 5 for the exact type or compression that preserve losslessness;
        
        Bit 12: Font converted (produce compatible metrics);
        
        Bit 13: Font optimized for ClearType(tm). Note, fonts that rely on embedded bitmaps
            (EBDT) for rendering should not be considering optimizing for ClearType (tm);
        
        Bit 14: Last Resort font. If bit is set, indicates that the glyphs encoded in the 'cmap'
            subtables are simply generic symbolic representations of code point ranges and don’t truly
            represent support for those code points. If unset, indicates that the glyphs encoded in the
            'cmap' subtables represent proper support for those code points. Note: bit 14 was introduced
            in OpenType version 1.8. If a 'head' table version 1.8 or later is used, this bit must be
            properly set; in 'head' table versions prior to 1.8, this bit should be set to 0;
        
        Bit 15: Reserved;
         */
        public short unitsPerEm;
        /*
            Set to a value from 16 to 16384.
            Any value in this range is valid.

            In fonts that have TrueType outlines:
                - power of two is recommended 
                - 1000 units per em is recommended for PostScript
         */
        public long created;
        /**
         * Like created, this is a 64-bit count of seconds since 1904-01-01 in the 'head' table.
         */
        public long modified;
        public short xMin;
        public short yMin;
        public short xMax;
        public short yMax;


        public short macStyle;
        /*
            Bit 0: Bold (if set to 1);
            
            Bit 1: Italic (if set to 1);
            
            Bit 2: Underline (if set to 1);
            
            Bit 3: Outline (if set to 1);
            
            Bit 4: Shadow (if set to 1);
            
            Bit 5: Condensed (if set to 1);
            
            Bit 6: Extended (if set to 1);
            
            Bits 7-15: Reserved (set to 0).
         */
        public short lowestRecPPEM; // smallest readable size in pixels

        public short fontDirectionHint;
        /*
            0: Fully mixed directional glyphs;
            
            1: Only strongly left to right;
            
            2: Like 1 but also contains neutrals;
            
            -1: Only strongly right to left;
            
            -2: Like -1 but also contains neutrals.
         */

        public short indexToLocFormat; // 0 for short offsets; 1 for long
        /*
            0 for short offsets;
            
            1 for long.
         */
        public short glyphDataFormat; // 0 for current format
    }

    class CmapIndex
    {
        public short version;
        public short numberSubtables;
    }

    class CmapEncoding
    {
        public short platformID;
        // 0 unicode
        // 1 mac
        // 2 reserved internal
        // 3 microsoft

        public short platformSpecificID;
        // 0, 1, 2, or 3 unicode
        
        public int offset;
    }

    class Cmap
    {
        public short format;
        /**
         * The table's length and format are unsigned 16-bit values, so values above 32767 come out
         * negative in a Java short.
         */
        public short length;
        public short language;
        public short segCountX2;

        // 2 * 2^floorlog2(segCountX2 / 2)
         public short searchRange;

         // log2(2^floorlog2(segCountX2 / 2)) = floorlog2(segCountX2 / 2)
         public short entrySelector;

         // (2 * segCount) - searchRange
         public short rangeShift;
    }

    /**
     * Matches the fixed part of each 'glyf' entry; a negative numberOfContours marks a compound
     * glyph.
     */
    class GlyphDescription
    {
        public short numberOfContours;
        public short xMin;
        public short yMin;
        public short xMax;
        public short yMax;
    }
}
