/*
 * Reads a TrueType font file into memory and turns the outlines of character codes 0 to 254 into
 * contours and triangles in font units, alongside units per em, ascent, descent and advance
 * widths. loadFont reads the whole file, then readData walks the table directory, parses head,
 * hhea, vhea, hmtx, maxp and cmap, and notes where loca and glyf start. Every parser reads
 * big-endian values at the shared cursor fontOffset, so each caller first points fontOffset at the
 * data it wants and restores it when it must resume elsewhere. Simple glyphs are decoded, their
 * curves flattened into polylines and then tessellated into triangles. Composite glyphs are then
 * built from their component glyphs through each component's affine transform.
 */
package privania.text;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import privania.math.Maths;
import privania.math.Vector;

public class Font {
	
	/**
	 * The whole font file; every read method indexes into it at fontOffset.
	 */
	byte[] fontBytes;
	/**
	 * Shared read cursor: each read method advances it by the bytes it consumed, so the order of
	 * reads must match the table layout. It starts at 0 on a new Font, where the offset table
	 * begins.
	 */
	int fontOffset;
	/**
	 * h, g and t serve as enclosing instances for creating their inner classes, as in h.new
	 * TableEntry().
	 */
	Headers h = new Headers();
	Glyf g = new Glyf();
	Tesselation t = new Tesselation();

	Headers.TrueTypeHeader header;
	Headers.HorizontalHeaderTable horizontalHeaderTable;
	Headers.VerticalHeaderTable verticalHeaderTable;
	/**
	 * One entry per long horizontal metric, in glyph order; filled from hmtx using the count taken
	 * from hhea.
	 */
	List<Headers.LongHorMetric> longHorMetrics = new ArrayList<Headers.LongHorMetric>();
	Headers.MaxP maxP;

	/**
	 * Character code to glyph index, filled from the cmap for codes 0 to 254; codes that no
	 * segment covers map to glyph 0.
	 */
	Map<Integer, Integer> cMapIndexes = new HashMap<Integer, Integer>();
	/**
	 * Character code to decoded glyph, including empty glyphs for codes whose outline has no data.
	 */
	Map<Integer, Glyf> glyfs = new HashMap<Integer, Glyf>();

	/**
	 * Reads the file in one piece before any parsing. If the file is missing or cannot be read, a
	 * message is printed and no tables are loaded, so the getters have nothing to return.
	 */
	public void loadFont(String name) {
		try {
			RandomAccessFile f = new RandomAccessFile(name, "r");
			int fLength = (int) f.length();
			fontBytes = new byte[fLength];
			f.read(fontBytes, 0, fLength);
			f.close();
		} catch (FileNotFoundException e) {
			System.out.println("File could not be found");
			return;
		} catch (IOException e) {
			System.out.println("Bytes could not be read");
			return;
		}

		readData();
	}

	/**
	 * Whether the character was loaded: characters 0 to 254 of a font that could be read.
	 */
	public boolean hasChar(char c) {
		return glyfs.containsKey((int) c);
	}

	public int getUnitsPerEm() {
		return header.unitsPerEm;
	}

	public int getAscent() {
		return horizontalHeaderTable.ascent;
	}

	public int getDescent() {
		return horizontalHeaderTable.descent;
	}

	/**
	 * The advance width from hmtx; glyphs past numOfLongHorMetrics take the last one.
	 */
	public int getAdvanceWidth(char c) {
		// Glyphs beyond the last long metric use its width: with 250 long metrics, glyph 300 reads
		// entry 249. The stored short is read as unsigned, so 0xFFFF gives 65535 rather than -1.
		int index = Math.min(cMapIndexes.get((int) c), longHorMetrics.size() - 1);
		return Short.toUnsignedInt(longHorMetrics.get(index).advanceWidth);
	}

	/**
	 * The glyph's triangles, each as {ax, ay, bx, by, cx, cy} in font units with y up.
	 */
	public List<double[]> getTriangles(char c) {
		List<double[]> result = new ArrayList<double[]>();
		// glyfs holds entries only for codes 0 to 254, so callers check hasChar first.
		for (Glyf.ComponentTriangle t : glyfs.get((int) c).triangles) {
			result.add(new double[] { t.a.x, t.a.y, t.b.x, t.b.y, t.c.x, t.c.y });
		}
		return result;
	}

	/**
	 * The glyph's contours, each as {x0, y0, x1, y1, ...} in font units with y up.
	 */
	public List<double[]> getContours(char c) {
		List<double[]> result = new ArrayList<double[]>();
		for (ArrayList<Glyf.GlyfPoint> shape : glyfs.get((int) c).shapes) {
			double[] contour = new double[shape.size() * 2];
			for (int i = 0; i < shape.size(); i++) {
				contour[2 * i] = shape.get(i).x;
				contour[2 * i + 1] = shape.get(i).y;
			}
			result.add(contour);
		}
		return result;
	}

	/**
	 * Needs head before any glyph offset is computed, since indexToLocFormat decides how loca is
	 * read, and needs the cmap before glyphs are looked up by character.
	 */
	private void readData() {
		Headers.OffsetTable offsetTable = readOffsetTable();

		List<Headers.TableEntry> tableEntries = new ArrayList<Headers.TableEntry>();

		// Holds the loca entry once the directory names it; glyph offsets are computed from its
		// offset.
		Headers.TableEntry locaEntry = h.new TableEntry();
		int glyfOffset = 0;
		// Each directory entry is 16 bytes, read one after another from the cursor that follows
		// the offset table.
		for (int i = 0; i < offsetTable.numTables; i++) {
			Headers.TableEntry entry = readTableEntry();

			final String tag = entry.toString();
			// Each table is parsed by jumping to its offset; the saved position lets the next
			// readTableEntry continue in the directory.
			int saveOffset = fontOffset;
			switch (tag) {
			case "head":
				fontOffset = entry.offset;
				header = readTrueTypeHeader();
				break;
			case "hhea":
				fontOffset = entry.offset;
				horizontalHeaderTable = readHorizontalHeaderTable();
				break;
			case "vhea":
				fontOffset = entry.offset;
				verticalHeaderTable = readVerticalHeaderTable();
				break;
			case "hmtx":
				fontOffset = entry.offset;
				// Depends on hhea having been parsed before this entry, since the count of long
				// metrics comes from it.
				for (int j = 0; j < horizontalHeaderTable.numOfLongHorMetrics; j++) {
					longHorMetrics.add(readLongHorMetric());
				}
				break;
			case "maxp":
				fontOffset = entry.offset;
				maxP = readMaxP();
				break;
			case "cmap":
				fontOffset = entry.offset;
				readCmapData();
				break;
			case "loca":
				// loca and glyf are only located here; glyphs are read after the loop, once head
				// and cmap are known.
				locaEntry = entry;
				break;
			case "glyf":
				glyfOffset = entry.offset;
			}
			fontOffset = saveOffset;
		}

		// Covers character codes 0 to 254, looking each one's glyph up in cMapIndexes and its data
		// range up in loca.
		for (int i = 0; i < 255; i++) {
			int offset = getGlyphOffset(locaEntry, cMapIndexes.get(i));
			// A glyph with no outline (a space) has the same loca entry as the next one.
			if (offset == getGlyphOffset(locaEntry, cMapIndexes.get(i) + 1)) {
				glyfs.put(i, new Glyf());
				continue;
			}
			// getGlyphOffset moves the cursor into loca, so the cursor is set to the glyph's data
			// only after both offsets are known.
			fontOffset = glyfOffset + offset;
			glyfs.put(i, readGlyph((byte) i));
		}

		// Second pass for composite glyphs: their parts are read only after every simple glyph in
		// the loop above has been decoded.
		for (Map.Entry<Integer, Glyf> entry : glyfs.entrySet()) {
			int key = entry.getKey();
			Glyf g = entry.getValue();
			if (g.components.size() != 0) {
				for (Glyf.ComponentGlyph g1 : g.components) {
					// getGlyphOffset runs first and moves the cursor into loca; the assignment
					// then replaces that with the component's position in glyf.
					fontOffset = glyfOffset + getGlyphOffset(locaEntry, g1.glyphIndex);
					Glyf g2 = readGlyph((byte)key);
					ArrayList<Glyf.ComponentTriangle> newTriangles = new ArrayList<Glyf.ComponentTriangle>();
					newTriangles.addAll(g2.triangles);
					// With this flag, the composite takes the bounding box of this component in
					// place of its own.
					if (g1.flags.hasFlag(Glyf.ComponentFlags.UseMyMetrics)) {
						g.xMax = g2.xMax;
						g.xMin = g2.xMin;
						g.yMax = g2.yMax;
						g.yMin = g2.yMin;
					}
					for (Glyf.ComponentTriangle t : newTriangles) {
						// Applies the component's affine map x' = a*x + c*y + e, y' = b*x + d*y +
						// f. With a = d = 1, b = c = 0, e = 50 and f = 0, the point (10, 20)
						// becomes (60, 20).
						t.a = g.new GlyfPoint(g1.a * t.a.x + g1.c * t.a.y + g1.e, g1.b * t.a.x + g1.d * t.a.y + g1.f);
						t.b = g.new GlyfPoint(g1.a * t.b.x + g1.c * t.b.y + g1.e, g1.b * t.b.x + g1.d * t.b.y + g1.f);
						t.c = g.new GlyfPoint(g1.a * t.c.x + g1.c * t.c.y + g1.e, g1.b * t.c.x + g1.d * t.c.y + g1.f);
					}
					g.triangles.addAll(newTriangles);
					// The component's contours are placed the same way, for strokeText.
					for (ArrayList<Glyf.GlyfPoint> shape : g2.shapes) {
						ArrayList<Glyf.GlyfPoint> placed = new ArrayList<Glyf.GlyfPoint>();
						for (Glyf.GlyfPoint p : shape) {
							placed.add(g.new GlyfPoint(g1.a * p.x + g1.c * p.y + g1.e, g1.b * p.x + g1.d * p.y + g1.f));
						}
						g.shapes.add(placed);
					}
				}
			}
		}
	}

	/**
	 * Quadratic Bezier with the control point passed as a: at t = 0 it gives oc, at t = 1 it gives
	 * b, and at t = 0.5 it gives a + 0.25*(oc - a) + 0.25*(b - a).
	 */
	private static float bezier(float oc, float a, float b, float t) {
		return (float) (a + (Maths.pow(1 - t, 2)) * (oc - a) + Maths.pow(t, 2) * (b - a));
	}

	/**
	 * Keeps the low six bits of an outline flag byte as booleans, with bit i at index i.
	 */
	private Glyf.OutlineFlags byteToOutlineFlags(byte b) {
		boolean[] bits = new boolean[6];
		for (int i = 5; i >= 0; i--)
			bits[i] = (b & (1 << i)) != 0;

		Glyf.OutlineFlags flags = g.new OutlineFlags();
		flags.values = bits;
		return flags;
	}

	/**
	 * Keeps the low thirteen bits of a component flag word as booleans, with bit i at index i.
	 */
	private Glyf.ComponentFlags shortToComponentFlags(short s) {
		boolean[] bits = new boolean[13];
		for (int i = 12; i >= 0; i--)
			bits[i] = (s & (1 << i)) != 0;

		Glyf.ComponentFlags flags = g.new ComponentFlags();
		flags.values = bits;
		return flags;
	}

	/**
	 * State shared between readGlyph and iterPoints: the flags of each point, the bytes iterPoints
	 * consumed, and the number of points in the glyph.
	 */
	ArrayList<Glyf.OutlineFlags> flags;
	int xoff;
	int pointCount;

	/**
	 * Reads the glyph at the cursor. A contour count of zero or more marks a simple outline, which
	 * is turned into shapes and triangles here. A negative count marks a composite, whose
	 * component records are only stored here.
	 */
	private Glyf readGlyph(byte ch) {
		Glyf glyf = new Glyf();

		Headers.GlyphDescription d = readGlyphDescription();

		// The cursor now sits just past the 10-byte glyph header.
		int saveOffset = fontOffset;

		glyf.numberOfContours = d.numberOfContours;
		glyf.xMax = d.xMax;
		glyf.xMin = d.xMin;
		glyf.yMax = d.yMax;
		glyf.yMin = d.yMin;

		ArrayList<Integer> xs = new ArrayList<Integer>();
		ArrayList<Integer> ys = new ArrayList<Integer>();
		ArrayList<Boolean> isOC = new ArrayList<Boolean>();
		flags = new ArrayList<Glyf.OutlineFlags>();

		pointCount = 0;
		if (d.numberOfContours >= 0) {
			// Each value is the index of the last point of a contour.
			short[] contourEndPoints = readShortArray(d.numberOfContours);
			for (int i = 0; i < d.numberOfContours; i++) {
				glyf.contourEnds.add(contourEndPoints[i]);
			}

			// Read instruction bytes
			readByteArray(readShort());

			// The point count is one more than the largest end index, so ends {3, 9} give 10
			// points.
			for (short e : contourEndPoints) {
				if (pointCount < e + 1)
					pointCount = e + 1;
			}

			int flagsStart = fontOffset;
			// Reads two bytes per point, the most the flags can take when every flag carries a
			// repeat count; only flagsIndex bytes of it are really flags.
			byte[] flags = readByteArray(pointCount * 2);

			int flagsIndex = 0;

			for (int i = 0; i < pointCount; i++) {
				// flagsIndex runs ahead of i whenever a repeat count is consumed.
				Glyf.OutlineFlags flag = byteToOutlineFlags(flags[flagsIndex++]);
				this.flags.add(flag);
				isOC.add(flag.hasFlag(Glyf.OutlineFlags.OnCurve));
				// A repeat count n gives the same flag to the next n points, so i jumps by n and n
				// extra copies are stored.
				if (flag.hasFlag(Glyf.OutlineFlags.Repeat)) {
					int flagsRepeat = flags[flagsIndex++] & 0xFF; // a count of 0 to 255
					i += flagsRepeat;

					for (int j = 0; j < flagsRepeat; j++) {
						this.flags.add(flag);
						isOC.add(flag.hasFlag(Glyf.OutlineFlags.OnCurve));
					}
				}
			}

			xoff = 0;
			// The x coordinates begin right after the flag bytes actually used, not after the 2 *
			// pointCount bytes buffered above.
			fontOffset = flagsStart + flagsIndex;
			iterPoints(readByteArray(pointCount * 2), Glyf.OutlineFlags.XIsByte, Glyf.OutlineFlags.XDelta, xs);
			// iterPoints left xoff at the number of x bytes it used, so the y coordinates start
			// that far past the x data.
			fontOffset = flagsStart + flagsIndex + xoff;
			iterPoints(readByteArray(pointCount * 2), Glyf.OutlineFlags.YIsByte, Glyf.OutlineFlags.YDelta, ys);

			// xs and ys hold absolute coordinates, because iterPoints adds up the deltas.
			Glyf.GlyfPoint first = g.new GlyfPoint(xs.get(0), ys.get(0));
			first.IsOnCurve = isOC.get(0);
			glyf.points.add(first);
			glyf.curves.add(isOC.get(0));
			for (int i = 1; i < pointCount; i++) {
				Glyf.GlyfPoint point = g.new GlyfPoint(xs.get(i), ys.get(i));
				point.IsOnCurve = isOC.get(i);
				glyf.points.add(point);
				glyf.curves.add(isOC.get(i));
			}
			
			// Splits the points into one list per contour, closing a list at each end index.
			ArrayList<Glyf.GlyfPoint> pointsLine = new ArrayList<Glyf.GlyfPoint>();
			for (int i = 0; i < glyf.points.size(); i++) {
				pointsLine.add(glyf.points.get(i));
				// The cast gives a Short key, so it can equal the end points, which were added as
				// shorts.
				if (glyf.contourEnds.contains((short)i)) {
					glyf.shapes.add(pointsLine);
					pointsLine = new ArrayList<Glyf.GlyfPoint>();
				}
			}

			// Two off-curve points in a row get an on-curve point implied between them; it is
			// inserted here and marked as a midpoint.
			for (ArrayList<Glyf.GlyfPoint> l : glyf.shapes) {
				for (int i = 1; i < l.size(); i++) {
					Glyf.GlyfPoint pt0 = l.get(i);
					Glyf.GlyfPoint pt1 = l.get(i - 1);
					if (!pt0.IsOnCurve && !pt1.IsOnCurve) {
						Glyf.GlyfPoint newPoint = midpoint(pt0, pt1);
						newPoint.isMidpoint = true;
						// Inserting at i puts the midpoint between points i-1 and i; the extra i++
						// skips past the point that moved to i+1.
						l.add(i, newPoint);
						i++;
					}
				}
			}

			// Replaces each off-curve control point with samples of the curve through its
			// neighbours, leaving a polyline.
			for (ArrayList<Glyf.GlyfPoint> l : glyf.shapes) {
				Glyf.GlyfPoint[] temp = new Glyf.GlyfPoint[l.size()];
				for (int i = 0; i < l.size(); i++) {
					temp[i] = l.get(i);
				}
				l.clear();
				l.add(temp[0]);
				// Starting at 1 keeps the first point of each contour as it is; at the end of a
				// list, the point after is taken from the start.
				for (int i = 1; i < temp.length; i++) {
					if (!temp[i].IsOnCurve && !temp[i].isMidpoint) {
						float size = 15f;
						Glyf.GlyfPoint p0, p1, p2;
						p0 = i == 0 ? temp[temp.length - 1] : temp[i - 1];
						p1 = temp[i];
						p2 = (i + 1) >= temp.length ? temp[0] : temp[i + 1];

						// Sixteen samples, t = 0, 1/15, ..., 1, run from p0 to p2, so both
						// neighbours also appear among them.
						for (int k = 0; k <= size; k++) {
							float t = k / size;
							l.add(g.new GlyfPoint(bezier(p0.x, p1.x, p2.x, t), bezier(p0.y, p1.y, p2.y, t)));
						}
					} else {
						l.add(temp[i]);
					}
				}
			}
			
			// All contours of the glyph go into one tessellation, so holes such as the inside of
			// an O are handled by the even-odd rule.
			Tesselation tess = new Tesselation();
			for (ArrayList<Glyf.GlyfPoint> ply : glyf.shapes) {
				Tesselation.ContourVertex[] points = new Tesselation.ContourVertex[ply.size()];
				for (int i = 0; i < ply.size(); i++) {
					Glyf.GlyfPoint p = ply.get(i);
					Tesselation.ContourVertex cv = t.new ContourVertex(new Vector(p.x, p.y, 0));
					points[i] = cv;
				}
				tess.addContour(points);
			}
			// Asks for polygons of at most 3 vertices, so each element is a triangle of three
			// indices into vertices.
			tess.tessellate(Tesselation.WindingRule.EvenOdd, Tesselation.ElementType.Polygons, 3);

	        // elements holds three vertex indices per triangle: triangle i uses entries 3i, 3i+1
	        // and 3i+2.
	        for (int i = 0; i < tess.elementCount; i++)
	        {
	            Vector a = tess.vertices[tess.elements[i * 3]].position;
	            Vector b = tess.vertices[tess.elements[(i * 3) + 1]].position;
	            Vector c = tess.vertices[tess.elements[(i * 3) + 2]].position;
	            
	        	Glyf.ComponentTriangle tri = g.new ComponentTriangle();
	        	tri.a = g.new GlyfPoint(a.x, a.y);
	        	tri.b = g.new GlyfPoint(b.x, b.y);
	        	tri.c = g.new GlyfPoint(c.x, c.y);
	        	glyf.triangles.add(tri);
	        }
		} else {
			fontOffset = saveOffset;

			// Composite
			ArrayList<Glyf.ComponentGlyph> comps = new ArrayList<Glyf.ComponentGlyph>();

			// Seeded with MoreComponents so the loop reads at least one component record.
			Glyf.ComponentFlags flags = shortToComponentFlags((short) Glyf.ComponentFlags.MoreComponents);
	        boolean containsMore = flags.hasFlag(Glyf.ComponentFlags.MoreComponents);
	        
	        while (containsMore) {
	        	flags = shortToComponentFlags(readShort());
	        	Glyf.ComponentGlyph g1 = g.new ComponentGlyph();
				g1.glyphIndex = readShort();
	        	g1.flags = flags;
	        	// The two arguments are signed 16-bit words with this flag and signed bytes
	        	// without it.
	        	if (flags.hasFlag(Glyf.ComponentFlags.Arg1And2AreWords)) {
	        		g1.argument1 = readShort();
					g1.argument2 = readShort();
	        	}
	        	else
	        	{
	        		g1.argument1 = readByte();
					g1.argument2 = readByte();
	        	}
	        	// The arguments are either an x/y offset for the component or a pair of point
	        	// indices to be matched up.
	        	if (flags.hasFlag(Glyf.ComponentFlags.ArgsAreXyValues)) {
	        		g1.e = g1.argument1;
					g1.f = g1.argument2;
	        	} else {
	        		g1.destPointIndex = g1.argument1;
					g1.srcPointIndex = g1.argument2;
	        	}
	        	// Scale values are 2.14 fixed point, so dividing by 16384 turns 0x4000 into 1.0
	        	// and 0x2000 into 0.5.
	        	if (flags.hasFlag(Glyf.ComponentFlags.WeHaveAScale)) {
	        		g1.a = readShort() / 16384f;
	        		g1.d = g1.a;
	        	} else if (flags.hasFlag(Glyf.ComponentFlags.WeHaveAnXAndYScale)) {
	        		g1.a = readShort() / 16384f;
					g1.d = readShort() / 16384f;
	        	} else if (flags.hasFlag(Glyf.ComponentFlags.WeHaveATwoByTwo)) {
	        		g1.a = readShort() / 16384f;
					g1.b = readShort() / 16384f;
					g1.c = readShort() / 16384f;
					g1.d = readShort() / 16384f;
	        	}
	        	comps.add(g1);
	        	// The last record has MoreComponents cleared, which ends the loop.
	        	containsMore = flags.hasFlag(Glyf.ComponentFlags.MoreComponents);
	        }
	        
	        // Checked on the flags of the last component; the instruction bytes after the records
	        // are skipped by their length.
	        if (flags.hasFlag(Glyf.ComponentFlags.WeHaveInstructions)) {
	        	short instrLength = readShort();
	        	fontOffset += instrLength;
	        }
	        
	        glyf.components.addAll(comps);
		}

		return glyf;
	}

	/**
	 * Joins the vertex positions with spaces inside brackets, like [p0 p1 p2].
	 */
	private String contourArrayPrint(Tesselation.ContourVertex[] vs) {
		String s = "[";
		for (int i = 0; i < vs.length - 1; i++) {
			s = s + vs[i].position.toString() + " ";
		}
		s = s + vs[vs.length - 1].position.toString();
		return s + "]";
	}

	/**
	 * Average of the two points, e.g. (0, 0) and (10, 4) give (5, 2).
	 */
	private Glyf.GlyfPoint midpoint(Glyf.GlyfPoint a, Glyf.GlyfPoint b) {
		return g.new GlyfPoint((a.x + b.x) / 2.0f, (a.y + b.y) / 2.0f);
	}

	/**
	 * Decodes one coordinate axis from the byte buffer and adds up deltas into absolute values,
	 * one per point. xoff ends at the number of bytes used, which readGlyph uses to find the next
	 * axis.
	 */
	private void iterPoints(byte[] points, int shortFlag, int sameFlag, ArrayList<Integer> result) {
		xoff = 0;
		int currP = 0;
		for (int i = 0; i < pointCount; i++) {
			Glyf.OutlineFlags flag = flags.get(i);
			// A byte-sized delta has its sign in sameFlag: 0x0A gives +10 when it is set and -10
			// when it is not. With neither flag set, a signed 16-bit delta follows. With only
			// sameFlag set, the value is unchanged.
			if (flag.hasFlag(shortFlag)) {
				if (flag.hasFlag(sameFlag))
					currP += points[xoff++] & 0xFF;
				else
					currP -= points[xoff++] & 0xFF;
			} else if (!flag.hasFlag(sameFlag) && !flag.hasFlag(shortFlag)) {
				// The two index expressions are evaluated left to right, so the high byte is read
				// first.
				currP += getShort(points[xoff++], points[xoff++]);
			}
			result.add(currP);
		}
	}

	/**
	 * Joins a high and a low byte into a signed 16-bit value: 0x01, 0x2C gives 300 and 0xFF, 0x38
	 * gives -200.
	 */
	private int getShort(byte hb, byte lb) {
		return (short) ((hb << 8) | (lb & 0xFF));
	}

	/**
	 * Moves the cursor into loca to read the entry, so callers must set fontOffset again
	 * afterwards. Format 1 stores 32-bit byte offsets.
	 */
	private int getGlyphOffset(Headers.TableEntry entry, int index) {
		if (header.indexToLocFormat == 1) {
			fontOffset = entry.offset + index * 4;
			return readInt();
		}
		// The short format stores half the offset as an unsigned 16-bit value, so a stored 150
		// means byte 300.
		fontOffset = entry.offset + index * 2;
		return readUShort() * 2;
	}

	private byte readByte() {
		byte b = fontBytes[fontOffset];
		fontOffset++;
		return b;
	}

	/**
	 * Big-endian: the first byte becomes the high byte, so 0x01 0x00 reads as 256.
	 */
	private short readShort() {
		short n = 0;
		for (int i = 0; i < 2; i++) {
			n <<= 8;
			n |= fontBytes[fontOffset + i] & 0xFF;
		}
		fontOffset += 2;
		return n;
	}

	private int readUShort() {
		return Short.toUnsignedInt(readShort());
	}

	/**
	 * Reads four bytes big-endian; values of 0x80000000 and above come out negative.
	 */
	private int readInt() {
		int n = 0;
		for (int i = 0; i < 4; i++) {
			n <<= 8;
			n |= fontBytes[fontOffset + i] & 0xFF;
		}
		fontOffset += 4;
		return n;
	}

	private long readUInt() {
		return Integer.toUnsignedLong(readInt());
	}

	/**
	 * Reads eight bytes big-endian into a signed long.
	 */
	private long readLong() {
		long n = 0;
		for (int i = 0; i < 8; i++) {
			n <<= 8;
			n |= fontBytes[fontOffset + i] & 0xFF;
		}
		fontOffset += 8;
		return n;
	}

	private String readULong() {
		return Long.toUnsignedString(readLong());
	}

	/**
	 * Parses the 12-byte header at the start of the file; numTables gives the number of directory
	 * entries that follow.
	 */
	private Headers.OffsetTable readOffsetTable() {
		Headers.OffsetTable table = h.new OffsetTable();

		table.scalerType = readInt();
		table.numTables = readShort();
		table.searchRange = readShort();
		table.entrySelector = readShort();
		table.rangeShift = readShort();

		return table;
	}

	/**
	 * The tag, checksum, offset and length are each four bytes; offset counts from the start of
	 * the file.
	 */
	private Headers.TableEntry readTableEntry() {
		Headers.TableEntry e = h.new TableEntry();

		e.tag = readInt();
		e.checkSum = readInt();
		e.offset = readInt();
		e.length = readInt();

		return e;
	}

	/**
	 * Both fields are stored as raw shorts; getAdvanceWidth reads the width as unsigned.
	 */
	private Headers.LongHorMetric readLongHorMetric() {
		Headers.LongHorMetric m = h.new LongHorMetric();
		m.advanceWidth = readShort();
		m.leftSideBearing = readShort();
		return m;
	}

	private short[] readShortArray(int len) {
		short[] result = new short[len];
		for (int i = 0; i < len; i++) {
			result[i] = readShort();
		}
		return result;
	}

	private byte[] readByteArray(int len) {
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = readByte();
		}
		return result;
	}

	/**
	 * Reads the fields in table order; each read depends on the cursor having advanced past the
	 * previous one.
	 */
	private Headers.MaxP readMaxP() {
		Headers.MaxP max = h.new MaxP();
		max.version = readInt();
		max.numGlyphs = readShort();
		max.maxPoints = readShort();
		max.maxContours = readShort();
		max.maxComponentPoints = readShort();
		max.maxComponentContours = readShort();
		max.maxZones = readShort();
		max.maxTwilightPoints = readShort();
		max.maxStorage = readShort();
		max.maxFunctionDefs = readShort();
		max.maxInstructionDefs = readShort();
		max.maxStackElements = readShort();
		max.maxSizeOfInstructions = readShort();
		max.maxComponentElements = readShort();
		max.maxComponentDepth = readShort();
		return max;
	}

	/**
	 * numOfLongHorMetrics, the last field, sets how many hmtx entries readData reads.
	 */
	private Headers.HorizontalHeaderTable readHorizontalHeaderTable() {
		Headers.HorizontalHeaderTable table = h.new HorizontalHeaderTable();

		table.version = readInt();
		table.ascent = readShort();
		table.descent = readShort();
		table.lineGap = readShort();
		table.advanceWidthMax = readShort();
		table.minLeftSideBearing = readShort();
		table.minRightSideBearing = readShort();
		table.xMaxExtent = readShort();
		table.caretSlopeRise = readShort();
		table.caretSlopeRun = readShort();
		table.caretOffset = readShort();
		table.reserved = readShort();
		table.reserved1 = readShort();
		table.reserved2 = readShort();
		table.reserved4 = readShort();
		table.metricDataFormat = readShort();
		table.numOfLongHorMetrics = readShort();

		return table;
	}

	private Headers.VerticalHeaderTable readVerticalHeaderTable() {
		Headers.VerticalHeaderTable table = h.new VerticalHeaderTable();

		table.version = readInt();
		table.vertTypoAscender = readShort();
		table.vertTypoDescender = readShort();
		table.vertTypoLineGap = readShort();
		table.advanceHeightMax = readShort();
		table.minTopSideBearing = readShort();
		table.minBottomSideBearing = readShort();
		table.yMaxExtent = readShort();
		table.caretSlopeRise = readShort();
		table.caretSlopeRun = readShort();
		table.caretOffset = readShort();
		table.reserved = readShort();
		table.reserved1 = readShort();
		table.reserved2 = readShort();
		table.reserved4 = readShort();
		table.metricDataFormat = readShort();
		table.numOfLongVerMetrics = readShort();

		return table;
	}

	/**
	 * Reads the fields in table order; indexToLocFormat later chooses how getGlyphOffset reads
	 * loca.
	 */
	private Headers.TrueTypeHeader readTrueTypeHeader() {
		Headers.TrueTypeHeader table = h.new TrueTypeHeader();

		table.version = readInt();
		table.fontRevision = readInt();
		table.checkSumAdjustment = readInt();
		table.magicNumber = readInt();
		table.flags = readShort();
		table.unitsPerEm = readShort();
		table.created = readLong();
		table.modified = readLong();
		table.xMin = readShort();
		table.yMin = readShort();
		table.xMax = readShort();
		table.yMax = readShort();
		table.macStyle = readShort();
		table.lowestRecPPEM = readShort();
		table.fontDirectionHint = readShort();
		table.indexToLocFormat = readShort();
		table.glyphDataFormat = readShort();

		return table;
	}

	private Headers.CmapIndex readCmapIndex() {
		Headers.CmapIndex table = h.new CmapIndex();

		table.version = readShort();
		table.numberSubtables = readShort();

		return table;
	}

	/**
	 * Each encoding record is 8 bytes: platform, platform-specific ID and a subtable offset from
	 * the start of the cmap table.
	 */
	private Headers.CmapEncoding readCmapEncoding() {
		Headers.CmapEncoding encoding = h.new CmapEncoding();

		encoding.platformID = readShort();
		encoding.platformSpecificID = readShort();
		encoding.offset = readInt();

		return encoding;
	}

	/**
	 * Reads the shared header fields of a format 4 subtable; the segment arrays follow it.
	 */
	private Headers.Cmap readCmap() {
		Headers.Cmap cmap = h.new Cmap();

		cmap.format = readShort();
		cmap.length = readShort();
		cmap.language = readShort();
		cmap.segCountX2 = readShort();
		cmap.searchRange = readShort();
		cmap.entrySelector = readShort();
		cmap.rangeShift = readShort();

		return cmap;
	}

	/**
	 * Reads the 10-byte glyph header: the contour count, then the bounding box.
	 */
	private Headers.GlyphDescription readGlyphDescription() {
		Headers.GlyphDescription d = h.new GlyphDescription();

		d.numberOfContours = readShort();
		d.xMin = readShort();
		d.yMin = readShort();
		d.xMax = readShort();
		d.yMax = readShort();

		return d;
	}

	/**
	 * Maps codes 0 to 254 to glyph indexes using the first format 4 subtable whose platform is 0
	 * or 3.
	 */
	private void readCmapData() {
		int saveIndex = fontOffset;

		Headers.CmapIndex cmapIndex = readCmapIndex();

		int cmapEncodingStart = fontOffset;

		  for (int i = 0; i < cmapIndex.numberSubtables; i++)
          {
              fontOffset = cmapEncodingStart + (i * 8); // du weißt das die tabellen.len = 8 is (2 + 2 + 4)
              Headers.CmapEncoding encoding = readCmapEncoding();

              // Subtable offsets count from the start of the cmap table, saved as saveIndex.
              fontOffset = saveIndex + encoding.offset;
              int cmapSubtableStart = fontOffset;
              Headers.Cmap cmap = readCmap();
              if ((encoding.platformID == 0 || encoding.platformID == 3) && cmap.format == 4)
              {
                	  	int segCount = cmap.segCountX2 / 2;  //segCount sagt drüber bescheid wie viele segmente es gibt und in der anderen tabelle wie lang die daten sind
                      short[] endCode = readShortArray(segCount);
                      fontOffset += 2; // reserved pads ignorieren
                      short[] startCode = readShortArray(segCount);
                      short[] idDelta = readShortArray(segCount);
                      // Reading idRangeOffset from here to the end of the subtable also takes in
                      // the glyph index array. Indexes past segCount then reach that array.
                      int idRangeOffsetStart = fontOffset;
                      // idRangeOffset runs on into the glyph index array, to the end of the subtable
                      short[] idRangeOffset = readShortArray((cmapSubtableStart + Short.toUnsignedInt(cmap.length) - idRangeOffsetStart) / 2); //hier geht die berechnung von glyphIndex

                      for (int j = 0; j < 255; j++)
                      {
                          boolean found = false;
                          for (int k = 0; k < segCount; k++)
                          {
                              // If several segments contain the code, the last match is the one
                              // kept.
                              if(endCode[k] >= (short)j && startCode[k] <= (short)j)
                            {
                            	found = true;
                            	// A nonzero idRangeOffset is a byte distance from its own slot, so
                            	// halving it counts shorts. With idRangeOffset[0] = 4,
                            	// startCode[0] = 65 and j = 66, the index is 0 + 2 + 1 = 3, and
                            	// idDelta is added to the value there.
                            	if( idRangeOffset[k] != 0)
                            		cMapIndexes.put(j, idRangeOffset[k + idRangeOffset[k] / 2 + (j - startCode[k])] + idDelta[k]);
                            	else
                            		cMapIndexes.put(j, idDelta[k] + j);
                            }
                          }
                          // Codes in no segment map to glyph 0.
                          if (found == false)
                              cMapIndexes.put(j, 0);
                      
                      }

                      // Only the first usable subtable is read.
                      break;
              }
              // Reached for each subtable that is not used; a used one leaves the loop through the
              // break above.
              System.out.println(String.format("Expected cmap format of 4, but got a value of %d", cmap.format));
          }
  }
}
