/*
 * Holds one class and method name pair, which PreparingOutputException stores as one step of the
 * route a failure passed through.
 */
package es.ralletra.ims;

final class ExceptionRoutePoint
{
    private String m_className;
    private String m_methodName;
    
    public ExceptionRoutePoint(String className, 
                               String methodName)
    {
        m_className = className;
        m_methodName = methodName;
    }
    
    public final String getClassName()
    {
        return m_className;
    }
    
    public final String getMethodName()
    {
        return m_methodName;
    }
}
