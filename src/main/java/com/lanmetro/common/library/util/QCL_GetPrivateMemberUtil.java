package com.lanmetro.common.library.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Get private member from class
 */
public class QCL_GetPrivateMemberUtil
{
	/**
	 * Return private member
	 * @param obj Object class you want to get private member
	 * @param memberName member name
	 * @return null : unable to find this name<br>Others : Underlying object of this member
	 * @note Use this method carefully, not suggested!
	 */
    public static Object getPrivateMemberOfParent( Object obj,  String memberName )
    {
    	if ( obj == null )
    		return null;
    	return getPrivateMemberOfParent( obj, obj.getClass(), memberName );
    }

    /**
     * Walks from objClass up through each superclass until one declares a field named memberName.
     * The value is always read from obj, so the field found must belong to obj's class chain.
     */
    private static Object getPrivateMemberOfParent( Object obj, Class<?> objClass, String memberName )
    {
    	// A null class or a null or empty name gives null rather than an exception.
    	if ( objClass == null || memberName == null || memberName.length() <= 0 )
    		return null;
    	
        Field  		aPrivateMember;
        
        
        try 
        {
        	aPrivateMember = objClass.getDeclaredField( memberName );
		} 
        catch (NoSuchFieldException e1) 
        {
			// Cannot find in current class, try to get from parent
			if ( objClass.getSuperclass() != null )
				return getPrivateMemberOfParent( obj, objClass.getSuperclass(), memberName );
			// Reached only once no class up to the root declares the field.
			e1.printStackTrace();
			return null;
		}
        
        if (aPrivateMember == null)
            return null;
        
        try 
        {
        	// getDeclaredField also finds private fields, and get refuses to read them unless
        	// access is enabled first.
        	aPrivateMember.setAccessible(true);
			return aPrivateMember.get( obj );
		}
        catch (IllegalAccessException e) 
        {
			e.printStackTrace();
			return null;
		}
    }

    /**
     * Return method object from class 
     * @param obj Instance of class
     * @param methodName Method name
     * @param parameterTypes Parameter types of this method
     * @return null : cannot find method<br>
     * Other : Method object
     */
    public static Method getPrivateMethodFromClass( Object obj, String methodName, Class<?> ... parameterTypes )
    {
    	if ( obj == null )
    		return null;
    	return getPrivateMethodFromClass( obj, obj.getClass(), methodName, parameterTypes );
    }
    
    /**
     * Same superclass walk as for fields. parameterTypes must match the declared signature
     * exactly.
     */
    private static Method getPrivateMethodFromClass( Object obj, Class<?> objClass, String methodName, Class<?> ... parameterTypes )
    {
    	Method thisPrivateMethod;
    	
    	if ( objClass == null || methodName == null || methodName.length() <= 0 )
    		return null;

    	try 
    	{
    		// Here we use "getDeclaredMethod", cannot use "getMethod", due to "getMethod" cannot get any non-public method from this class
    		thisPrivateMethod = objClass.getDeclaredMethod( methodName, parameterTypes ); 
    	}
    	catch (NoSuchMethodException e) 
    	{
    		if ( objClass.getSuperclass() != null )
				return getPrivateMethodFromClass( obj,objClass.getSuperclass(), methodName, parameterTypes );
			e.printStackTrace();
			return null;
		}
    	
    	if ( thisPrivateMethod == null )
    		return null;
    	// The returned Method can then be invoked even when it is private.
    	thisPrivateMethod.setAccessible( true );
    	return thisPrivateMethod;
    }

}
