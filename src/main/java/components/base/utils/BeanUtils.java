package components.base.utils;

public class BeanUtils
{
	/**
	 * The value of the bean's public field with that name.
	 */
	public static Object getProperty(Object bean, String name) throws IllegalAccessException, NoSuchFieldException
	{
		// Only public fields, inherited ones too, are found; an unknown name throws
		// NoSuchFieldException.
		return bean.getClass().getField(name).get(bean);
	}
}
