package extensions.hp.sds;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import sun.misc.Unsafe;

/**
 * HttpURLConnection only accepts the request methods of its private static final array
 * "methods"; allowMethods widens that array at run time, so that setRequestMethod takes them.
 */
public class HTTPMethodsExt
{
	public static synchronized void allowMethods(String... methods)
	{
		try {
			// Unsafe can write the static final field, which Field.set would refuse.
			Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
			unsafeField.setAccessible(true);
			Unsafe unsafe = (Unsafe) unsafeField.get(null);

			// the static field holds null until the class is initialised
			Class.forName(HttpURLConnection.class.getName(), true, HttpURLConnection.class.getClassLoader());
			Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
			Object base = unsafe.staticFieldBase(methodsField);
			long offset = unsafe.staticFieldOffset(methodsField);

			// Existing methods keep their order and duplicates are dropped, so calling again with
			// the same names changes nothing.
			Set<String> allowed = new LinkedHashSet<String>(Arrays.asList((String[]) unsafe.getObject(base, offset)));
			allowed.addAll(Arrays.asList(methods));
			// The array is replaced, not edited. The volatile write makes the new array visible to
			// other threads.
			unsafe.putObjectVolatile(base, offset, allowed.toArray(new String[0]));
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Failed to allow HTTP methods " + Arrays.toString(methods), e);
		}
	}
}
