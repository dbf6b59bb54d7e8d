/*
 * Carries an output-preparation failure together with where it started and the chain of callers it
 * passed through. The constructor records the origin class and method. Each caller that catches
 * and rethrows appends itself with addPointInRouteToException, so the trace grows from the
 * innermost caller outward. printMessage shows the origin and the message, and
 * printRouteToException shows the origin followed by the route, counting levels down to zero.
 */
package es.ralletra.ims;

import java.util.ArrayList;

public final class PreparingOutputException extends Exception
{
    public static final String CLASS_NAME = "PreparingOutputException";
    
    private String m_message;
    private String m_className;
    private String m_methodName;
    /**
     * Route points in the order they were added, innermost caller first; the list starts empty, so
     * a fresh exception prints only its origin.
     */
    private ArrayList errorTrace;

    
    public PreparingOutputException(String message, 
                                    String className, 
                                    String methodName)
    {
        super(message);
        
        errorTrace = new ArrayList(1);
        m_message = message;
        m_className = className;
        m_methodName = methodName;
    }
    
    public void printMessage()
    {
        System.out.println("------------------------------------------------------------");
        System.out.println("PreparingOutputException throwed:\n");
        System.out.println("Message: " + m_message);
        System.out.println("Throwed in class: " + m_className);
        System.out.println("Throwed by method: " + m_methodName);
        System.out.println("------------------------------------------------------------\n");
    }
    
    public void printRouteToException()
    {
        ExceptionRoutePoint routePoint;
        
        // The origin gets the highest level, equal to the route size, and each route point one
        // less. With the four points added in main, Class5 prints as level 4, Class4 as level 3,
        // and so on down to Class1 as level 0.
        int level = errorTrace.size();
        System.out.println("Level " + String.valueOf(level) + ">>" + " Class: " + m_className + " # Method: " + m_methodName);
        
        level--;
        for (int i = 0; i < errorTrace.size(); i++)
        {
            routePoint = (ExceptionRoutePoint)errorTrace.get(i);
            System.out.println("Level " + String.valueOf(level) + ">>" + " Class: " + routePoint.getClassName() + " # Method: " + routePoint.getMethodName());
            level--;
        }
    }
    
    public void addPointInRouteToException(String className, 
                                           String methodName)
    {
        errorTrace.add(new ExceptionRoutePoint(className, methodName));
    }
    
    /**
     * Builds a sample route of five levels and prints it, showing the output format of both print
     * methods.
     */
    public static void main(String[] args)
    {
        PreparingOutputException poe = new PreparingOutputException("An error message", "Class5", "Method");
        
        poe.addPointInRouteToException("Class4", "Method");
        poe.addPointInRouteToException("Class3", "Method");
        poe.addPointInRouteToException("Class2", "Method");
        poe.addPointInRouteToException("Class1", "Method");
        
        poe.printMessage();
        poe.printRouteToException();
    }
}
