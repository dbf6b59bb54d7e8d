/*
 * Checked exception for load failures that keeps its message and prints it between separator lines
 * on standard output.
 */
package es.ralletra.ims;

public final class ParsingException extends Exception
{
    public static final String CLASS_NAME = "ParsingException";
    
    private String m_message;

    
    public ParsingException(String message)
    {
        super(message);
        m_message = message;
    }
    
    public void printMessage()
    {
        System.out.println("------------------------------------------------------------");
        System.out.println("ParsingException throwed:\n");
        System.out.println("Message: " + m_message);
        System.out.println("------------------------------------------------------------\n");
    }
}
