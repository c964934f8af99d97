/*
 * Stands in for the device SDK's struct helper com.basic.G: turns the SDK data structs (public
 * fields named st_<n>_<name>, taken in order of n) into bytes and back. int 4 bytes little-endian,
 * short 2, long 8, byte and boolean 1; arrays element by element (2-D arrays row by row); nested
 * structs and struct arrays inline. Other fields are app-side state and are skipped.
 */
package com.basic;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class G {
	private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

	/** Byte size of a struct or array. */
	public static int Sizeof(Object obj) {
		return ObjToBytes(obj).length;
	}

	/** The bytes of a struct or of an array of structs. */
	public static byte[] ObjToBytes(Object obj) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			write(out, obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Fills a struct or an array of allocated structs from data; stops where data ends. */
	public static void BytesToObj(Object obj, byte[] data) {
		BytesToObj(obj, data, 0);
	}

	public static void BytesToObj(Object obj, byte[] data, int offset) {
		if (data == null || offset >= data.length)
			return;
		ByteBuffer b = ByteBuffer.wrap(data, offset, data.length - offset).order(ByteOrder.LITTLE_ENDIAN);
		try {
			read(obj, obj.getClass(), b);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes s NUL-terminated into dst, cut to fit (never inside a character). */
	public static void SetValue(byte[] dst, String s) {
		SetValue(dst, s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies src up to its first NUL into dst, NUL-terminated and cut to fit. */
	public static void SetValue(byte[] dst, byte[] src) {
		int n = Math.min(length(src, 0), dst.length - 1);
		while (n > 0 && n < src.length && (src[n] & 0xC0) == 0x80)
			n--;
		System.arraycopy(src, 0, dst, 0, n);
		Arrays.fill(dst, n, dst.length, (byte) 0);
	}

	/** The text up to the first NUL. */
	public static String ToString(byte[] bytes) {
		return bytes == null ? "" : new String(bytes, 0, length(bytes, 0), StandardCharsets.UTF_8);
	}

	/** The NUL-terminated text starting at start; next[0] gets the index after its NUL. */
	public static String ArrayToString(byte[] bytes, int start, int[] next) {
		int n = length(bytes, start);
		next[0] = Math.min(start + n + 1, bytes.length);
		return new String(bytes, start, n, StandardCharsets.UTF_8);
	}

	private static int length(byte[] b, int start) {
		int i = start;
		while (i < b.length && b[i] != 0)
			i++;
		return i - start;
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> list = FIELDS.get(c);
		if (list == null) {
			list = new ArrayList<>();
			for (Field f : c.getFields())
				if (f.getName().startsWith("st_") && !Modifier.isStatic(f.getModifiers()))
					list.add(f);
			Collections.sort(list, new Comparator<Field>() {
				@Override
				public int compare(Field a, Field b) {
					return Integer.compare(order(a), order(b));
				}
			});
			FIELDS.put(c, list);
		}
		return list;
	}

	/** n of st_<n>_name; 0 when the name carries no number. */
	private static int order(Field f) {
		String name = f.getName();
		try {
			return Integer.parseInt(name.substring(3, name.indexOf('_', 3)));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static void put(ByteArrayOutputStream out, long v, int n) {
		for (int i = 0; i < n; i++)
			out.write((int) (v >> (8 * i)));
	}

	private static void write(ByteArrayOutputStream out, Object v) throws IllegalAccessException {
		if (v instanceof Integer)
			put(out, (Integer) v, 4);
		else if (v instanceof Short)
			put(out, (Short) v, 2);
		else if (v instanceof Long)
			put(out, (Long) v, 8);
		else if (v instanceof Byte)
			out.write((Byte) v);
		else if (v instanceof Boolean)
			out.write((Boolean) v ? 1 : 0);
		else if (v instanceof byte[])
			out.write((byte[]) v, 0, ((byte[]) v).length);
		else if (v.getClass().isArray())
			for (int i = 0; i < Array.getLength(v); i++)
				write(out, Array.get(v, i));
		else
			for (Field f : fields(v.getClass()))
				write(out, f.get(v));
	}

	/** Reads a value of type t; primitives come back new, arrays and structs are filled in place. */
	private static Object read(Object cur, Class<?> t, ByteBuffer b) throws IllegalAccessException {
		int size = t == int.class ? 4 : t == short.class ? 2 : t == long.class ? 8
				: t == byte.class || t == boolean.class ? 1 : 0;
		if (size > 0 && b.remaining() < size) {
			b.position(b.limit());
			return cur;
		}
		if (t == int.class)
			return b.getInt();
		if (t == short.class)
			return b.getShort();
		if (t == long.class)
			return b.getLong();
		if (t == byte.class)
			return b.get();
		if (t == boolean.class)
			return b.get() != 0;
		if (cur instanceof byte[]) {
			byte[] a = (byte[]) cur;
			b.get(a, 0, Math.min(a.length, b.remaining()));
		} else if (t.isArray()) {
			for (int i = 0; i < Array.getLength(cur); i++)
				Array.set(cur, i, read(Array.get(cur, i), t.getComponentType(), b));
		} else {
			for (Field f : fields(t))
				f.set(cur, read(f.get(cur), f.getType(), b));
		}
		return cur;
	}
}
