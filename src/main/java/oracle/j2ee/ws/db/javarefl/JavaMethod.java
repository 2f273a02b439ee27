/*
 * Models one Java method or constructor as plain strings: modifiers, name, return type name,
 * parameter type names and exception names, plus text fragments that later steps attach around a
 * call. Instances come from reflected Method or Constructor objects, from a textual definition,
 * from a JVM descriptor, from explicit values, or from another JavaMethod. After construction,
 * callers reshape parameter names, modes and base types and append or prepend body text through
 * the mutators. getSortingKey gives the Sortable key, and checkParameterClasses passes every
 * referenced type name to Util.checkClass.
 */
package oracle.j2ee.ws.db.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.j2ee.ws.db.publish.StyleMapEntry;
import oracle.j2ee.ws.db.reflect.Client;
import oracle.j2ee.ws.db.sqlrefl.Sortable;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

public class JavaMethod extends SimpleJavaMethod implements Sortable
{
    /**
     * Bit set in java.lang.reflect.Modifier form; isStatic, isPublic and toString all decode it
     * with Modifier.
     */
    protected int m_modifiers;
    protected Type m_returnType;
    /**
     * Exception class names; checkParameterClasses iterates this array, so it must be non-null
     * before that call.
     */
    protected String[] m_throws;

    public String[] getThrows()
    {
        return m_throws;
    }

    public int getModifiers()
    {
        return m_modifiers;
    }

    public boolean isStatic()
    {
        return Modifier.isStatic(getModifiers());
    }

    public boolean isPublic()
    {
        return Modifier.isPublic(getModifiers());
    }

    /**
     * Leaves every field at its declared default: m_signature and m_basePrefix are empty strings,
     * and the arrays and names are null.
     */
    protected JavaMethod()
    {
    }

    /**
     * Construct JavaMethod object representing provided constructor.
     */
    JavaMethod(Constructor m)
    {
        // The return type is fixed to "void", so m_returnName stays null and getReturnName also
        // yields null.
        m_modifiers = m.getModifiers();
        m_name = m.getName();
        m_returnTypeName = "void";
        m_paramTypeNames = Util.getClasses(m.getParameterTypes());

        // The per-parameter arrays are allocated only when Util.getClasses gives a non-null array;
        // otherwise modes, names and base types stay null.
        if (m_paramTypeNames != null) {
            m_paramModes = new int[m_paramTypeNames.length];
            m_paramNames = new String[m_paramTypeNames.length];
            // Inbound names are allocated with null entries; setInboundParamNames or a later step
            // must fill them.
            m_inboundParamNames = new String[m_paramTypeNames.length];
            m_paramBaseTypes = new String[m_paramTypeNames.length];

            for (int i = 0; i < m_paramTypeNames.length; i++) {
                // Every parameter starts in mode 1; setParamModes can replace the whole array
                // later.
                m_paramModes[i] = 1;
                m_paramBaseTypes[i] = m_paramTypeNames[i];
                // Synthetic names built from the position, so the third parameter becomes
                // "_jPt_a_2".
                m_paramNames[i] = "_jPt_a_" + i;
            }
        }

        m_throws = Util.getClasses(m.getExceptionTypes());
        m_signature = Client.getSignature(m.getParameterTypes());
        m_isConstructor = true;
        m_declaringClass = m.getDeclaringClass().getName();
    }

    /**
     * Construct JavaMethod object representing provided method.
     */
    JavaMethod(Method m)
    {
        // Same steps as the Constructor form, except that the return type is printed by
        // Util.printClass and m_isConstructor is false.
        m_modifiers = m.getModifiers();
        m_name = m.getName();
        m_returnTypeName = Util.printClass(m.getReturnType());
        m_paramTypeNames = Util.getClasses(m.getParameterTypes());

        if (m_paramTypeNames != null) {
            m_paramModes = new int[m_paramTypeNames.length];
            m_paramNames = new String[m_paramTypeNames.length];
            m_inboundParamNames = new String[m_paramTypeNames.length];
            m_paramBaseTypes = new String[m_paramTypeNames.length];

            for (int i = 0; i < m_paramTypeNames.length; i++) {
                m_paramModes[i] = 1;
                m_paramBaseTypes[i] = m_paramTypeNames[i];
                m_paramNames[i] = "_jPt_a_" + i;
            }
        }

        m_throws = Util.getClasses(m.getExceptionTypes());
        m_signature = Client.getSignature(m.getParameterTypes());
        m_isConstructor = false;
        m_declaringClass = m.getDeclaringClass().getName();
    }

    public JavaMethod(int modifier, String returnTypeName, String methodName,
                      String[] paramTypeNames, String[] paramNames,
                      String[] exceptions, String basePrefix,
                      String declaringClass)
    {
        m_modifiers = modifier;
        m_name = methodName;
        m_returnTypeName = returnTypeName;

        // A named return slot "__jRt_0" exists only for a non-null, non-void return type.
        if (m_returnTypeName != null &&
            !m_returnTypeName.equals("void")) {
            m_returnName = "__jRt_0";
        }

        m_paramTypeNames = paramTypeNames;
        m_paramNames = paramNames;
        // paramNames must be non-null because its length is read here, while paramTypeNames may be
        // null; in that case modes and base types stay null.
        m_inboundParamNames = new String[paramNames.length];
        m_throws = exceptions;
        m_signature = Client.getSignature(paramTypeNames);

        if (m_paramTypeNames != null) {
            m_paramModes = new int[m_paramTypeNames.length];
            m_paramBaseTypes = new String[m_paramTypeNames.length];

            for (int i = 0; i < m_paramTypeNames.length; i++) {
                m_paramModes[i] = 1;
                m_paramBaseTypes[i] = m_paramTypeNames[i];
            }
        }

        m_basePrefix = basePrefix;
        // Only the JVM name "<init>" marks a constructor in this form.
        m_isConstructor = "<init>".equals(m_name);
        m_declaringClass = declaringClass;
    }

    public JavaMethod(JavaMethod m)
    {
        // The getters shown return the fields themselves, so the arrays are shared with m rather
        // than copied, and element writes through either object affect both.
        m_modifiers = m.getModifiers();
        m_name = m.getName();
        m_returnTypeName = m.getReturnTypeName();
        m_paramTypeNames = m.getParamTypeNames();
        m_paramBaseTypes = m.getParamBaseTypes();
        m_paramNames = m.getParamNames();
        m_inboundParamNames = m.getInboundParamNames();
        m_throws = m.getThrows();
        m_signature = m.getSignature();
        emptySig = new String[0];
        m_paramModes = m.getParamModes();
        m_bodyDeclReturn = m.getBodyDeclReturn();
        m_bodyBeforeCall = m.getBodyBeforeCall();
        m_bodyAfterCall = m.getBodyAfterCall();
        m_bodyBeforeReturn = m.getBodyBeforeReturn();
        m_bodyCallParamNames = m.getBodyCallParamNames();
        // getReturnName substitutes "__jRt_0" for a null name on a non-void method, so the copy
        // stores that default explicitly.
        m_returnName = m.getReturnName();
        // getCallResultName falls back to the return name, so a null call result name in m becomes
        // the return name here.
        m_callResultName = m.getCallResultName();
        m_returnStyleMap = m.getReturnStyleMap();
        m_basePrefix = m.getBasePrefix();
        m_isConstructor = m.isConstructor();
        m_declaringClass = m.getDeclaringClass();
        // m_isUserMethod is not copied and stays false.
        m_styleApplied = m.styleApplied();
    }

    /**
     * Concatenates the name directly with the comma-joined parameter types; for "add" taking int
     * and java.lang.String the key is "addint,java.lang.String". m_paramTypeNames must be
     * non-null.
     */
    public String getSortingKey()
    {
        String key = m_name;

        for (int i = 0; i < m_paramTypeNames.length; i++) {
            if (i > 0) {
                key += ",";
            }

            key += m_paramTypeNames[i];
        }

        return key;
    }

    protected String m_signature = "";
    protected String m_basePrefix = "";
    private boolean m_isUserMethod = false;
    protected boolean m_isConstructor = false;
    protected String m_declaringClass;
    /**
     * Shared zero-length array that descParamTypes uses for descriptors with no parameters.
     */
    protected static String[] emptySig = new String[0];
    protected int[] m_paramModes;

    /**
     * String to be display before return statement.
     */
    protected String m_bodyDeclReturn = "";

    /**
     * String to be displayed before call.
     */
    protected String m_bodyBeforeCall = "";

    /**
     * String to be displayed after call.
     */
    protected String m_bodyAfterCall = "";

    /**
     * String to be displayed before return statement.
     */
    protected String m_bodyBeforeReturn = "";

    /**
     * Parameter names for call purposes.
     */
    protected String[] m_bodyCallParamNames;

    /**
     * Name of variable storing call result.
     */
    String m_callResultName;

    String[] m_paramNames;
    String[] m_inboundParamNames;
    protected String m_returnName;
    StyleMapEntry m_returnStyleMap;

    /**
     * Array of actual parameter types.
     */
    protected String[] m_paramBaseTypes = null;

    protected boolean m_styleApplied = false;

    @Override
    public String[] getParamTypeNames()
    {
        return m_paramTypeNames;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    public String getUserName()
    {
        // Only the prefix length is removed; the start of the name is not compared with the
        // prefix. A name shorter than the prefix throws StringIndexOutOfBoundsException.
        if (m_basePrefix != null && !m_basePrefix.equals("")) {
            return m_name.substring(m_basePrefix.length());
        }

        return m_name;
    }

    public String getBasePrefix()
    {
        return m_basePrefix;
    }

    public String[] getParamNames()
    {
        return m_paramNames;
    }

    public String[] getInboundParamNames()
    {
        return m_inboundParamNames;
    }

    public String[] getExceptionTypes()
    {
        return m_throws;
    }

    public String getSignature()
    {
        return m_signature;
    }

    public boolean isConstructor()
    {
        return m_isConstructor;
    }

    public String getDeclaringClass()
    {
        return m_declaringClass;
    }

    public int[] getParamModes()
    {
        return m_paramModes;
    }

    public String[] getParamBaseTypes()
    {
        return m_paramBaseTypes;
    }

    public String getBodyDeclReturn()
    {
        return m_bodyDeclReturn;
    }

    public String getBodyBeforeCall()
    {
        return m_bodyBeforeCall;
    }

    public String getBodyAfterCall()
    {
        return m_bodyAfterCall;
    }

    public String getBodyBeforeReturn()
    {
        return m_bodyBeforeReturn;
    }

    public String[] getBodyCallParamNames()
    {
        return m_bodyCallParamNames;
    }

    public StyleMapEntry getReturnStyleMap()
    {
        return m_returnStyleMap;
    }

    public String getReturnName()
    {
        // Gives the default "__jRt_0" for a non-void method whose return name was never set,
        // without storing it.
        if ((m_returnName == null) &&
            (m_returnTypeName != null) &&
            !m_returnTypeName.equals("void")) {
            return "__jRt_0";
        }

        return m_returnName;
    }

    public String getCallResultName()
    {
        // When no separate call result variable is set, the call result shares the return
        // variable's name.
        return (m_callResultName == null) ? getReturnName() : m_callResultName;
    }

    public void setParamTypeNames(String[] ts)
    {
        m_paramTypeNames = ts;
    }

    public void setParamNames(String[] names)
    {
        m_paramNames = names;
    }

    public void setInboundParamNames(String[] names)
    {
        m_inboundParamNames = names;
    }

    @Override
    public void setName(String n)
    {
        m_name = n;
    }

    public void setParamModes(int[] paramModes)
    {
        m_paramModes = paramModes;
    }

    public void setParamBaseTypes(String[] pbt)
    {
        m_paramBaseTypes = pbt;
    }

    public void appendBodyDeclReturn(String bdr)
    {
        m_bodyDeclReturn = m_bodyDeclReturn + bdr;
    }

    public void appendBodyBeforeCall(String bbc)
    {
        m_bodyBeforeCall = m_bodyBeforeCall + bbc;
    }

    public void prependBodyBeforeCall(String bbc)
    {
        // Prepended text goes before what is already there: appending "a" then prepending "b"
        // gives "ba".
        m_bodyBeforeCall = bbc + m_bodyBeforeCall;
    }

    public void appendBodyAfterCall(String bac)
    {
        m_bodyAfterCall = m_bodyAfterCall + bac;
    }

    public void prependBodyAfterCall(String bac)
    {
        m_bodyAfterCall = bac + m_bodyAfterCall;
    }

    public void appendBodyBeforeReturn(String bbr)
    {
        m_bodyBeforeReturn = m_bodyBeforeReturn + bbr;
    }

    public void setBodyCallParamNames(String[] bcp)
    {
        m_bodyCallParamNames = bcp;
    }

    public void setBodyCallParamNames(String bcp, int i)
    {
        // Writes one slot of the existing array, so the array form of this setter must run first
        // with a long enough array.
        m_bodyCallParamNames[i] = bcp;
    }

    public void setReturnStyleMap(StyleMapEntry sm)
    {
        m_returnStyleMap = sm;
    }

    public void setReturnName(String rn)
    {
        m_returnName = rn;
    }

    public void setCallResultName(String rn)
    {
        m_callResultName = rn;
    }

    public boolean isUserMethod()
    {
        return m_isUserMethod;
    }

    public boolean styleApplied()
    {
        return m_styleApplied;
    }

    public void setStyleApplied(boolean sa)
    {
        m_styleApplied = sa;
    }

    /**
     * Parses a method description. A leading '*' marks a non-static method.
     */
    JavaMethod(String def, String declaringClass)
    {
        // Expected form is name(args)returnType, optionally followed by " throws " and exception
        // names. The first space must come after ")", or the substring for the return type fails.
        boolean isStatic;

        if (def.startsWith("*")) {
            // The "*" marker is stripped before the index searches, so all positions refer to the
            // remaining text.
            def = def.substring(1);
            isStatic = false;
        } else {
            isStatic = true;
        }

        int start = def.indexOf("(");
        int end = def.indexOf(")");
        int space = def.indexOf(" ");
        int tpos = def.indexOf(" throws ");
        String args = def.substring(start + 1, end);
        // For "getName()java.lang.String": start 7, end 8, no space, so args is "" and ret is
        // "java.lang.String"; "foo()" leaves ret empty, which becomes "void".
        String ret = (space < 0)
                     ? def.substring(end + 1) : def.substring(end + 1, space);
        String thr = (tpos < 0)
                     ? "" : def.substring(tpos + " throws ".length());

        // Every parsed method is public; static is added unless the definition began with "*".
        m_modifiers = Modifier.PUBLIC + ((isStatic) ? Modifier.STATIC: 0);
        m_name = def.substring(0, start);
        m_returnTypeName = ret.equals("") ? "void" : ret;
        m_paramTypeNames = Util.getClasses(args);
        m_throws = Util.getClasses(thr);
        m_signature = Client.getSignature(m_paramTypeNames);

        // Declaring class "a.b.Foo" with name "Foo" matches through the "." suffix test. Parameter
        // names and modes are never set in this form and stay null.
        m_isConstructor = m_name.equals(declaringClass) ||
                          declaringClass.endsWith("." + m_name) ||
                          m_name.equals("<init>");
        m_declaringClass = declaringClass;
    }

    public JavaMethod(int modifiers, String name, String descriptor,
                      String[] exceptions, String declaringClass)
    {
        m_modifiers = modifiers;
        m_name = name;
        // Fills both m_returnTypeName and m_paramTypeNames from a JVM descriptor;
        // "(I[Ljava/lang/String;)V" gives params "int" and "java.lang.String[]" and return "void".
        descParamTypes(descriptor);
        m_throws = exceptions;
        m_signature = Client.getSignature(m_paramTypeNames);
        m_isConstructor = "<init>".equals(m_name);
        m_declaringClass = declaringClass;
    }

    /**
     * Only sizes the initial StringBuffer capacity; the buffer grows as needed.
     */
    private static final int METHOD_DECL_OVERHEAD = 6;

    @Override
    public String toString()
    {
        // Produces text such as "public static int foo(int,java.lang.String)", with no space after
        // commas.
        StringBuffer sb = new StringBuffer((METHOD_DECL_OVERHEAD +
                                            (2 * getParamTypeNames().length)));

        sb.append(Modifier.toString(m_modifiers));
        sb.append(" ");
        sb.append(getReturnTypeName());
        sb.append(" ");
        sb.append(m_name);
        sb.append("(");

        for (int i = 0; i < m_paramTypeNames.length;) {
            sb.append(m_paramTypeNames[i]);

            if (++i < m_paramTypeNames.length) {
                sb.append(",");
            }
        }

        sb.append(")");

        return sb.toString();
    }

    public void checkParameterClasses() throws ClassNotFoundException
    {
        // Checks the return type, then each parameter, then each exception in that order; the
        // first ClassNotFoundException propagates and ends the checks.
        Util.checkClass(m_returnTypeName);

        for (int i = 0; i < m_paramTypeNames.length; i++) {
            Util.checkClass(m_paramTypeNames[i]);
        }

        for (int i = 0; i < m_throws.length; i++) {
            Util.checkClass(m_throws[i]);
        }
    }

    public static JavaMethod[] getMethods(Method[] ml)
    {
        // Null and empty input both give a new empty array; otherwise there is one JavaMethod per
        // element, in the same order.
        if (ml == null || ml.length == 0) {
            return new JavaMethod[0];
        }

        JavaMethod[] ret = new JavaMethod[ml.length];

        for (int i = 0; i < ml.length; i++) {
            ret[i] = new JavaMethod(ml[i]);
        }

        return ret;
    }

    public static JavaMethod[] getConstructors(Constructor[] ml)
    {
        // Same contract as getMethods, built through the Constructor constructor.
        if (ml == null || ml.length == 0) {
            return new JavaMethod[0];
        }

        JavaMethod[] ret = new JavaMethod[ml.length];

        for (int i = 0; i < ml.length; i++) {
            ret[i] = new JavaMethod(ml[i]);
        }

        return ret;
    }

    private void descParamTypes(String descriptor)
    {
        int pos = descriptor.indexOf(")");
        // The return type is the text after ")"; getType gets it in a one-element array so it can
        // consume it.
        m_returnTypeName = getType(
                new String[] { descriptor.substring(pos + 1) });

        // A descriptor begins with "(", so ")" at index 1 means "()" with no parameters.
        if (pos == 1) {
            m_paramTypeNames = emptySig;
        } else {
            String[] sa = { descriptor.substring(1, pos) };
            String param;
            Vector v = new Vector();

            // Each getType call removes one type from sa[0]; the loop ends when it returns null
            // for empty or null remaining text.
            while ((param = getType(sa)) != null) {
                v.addElement(param);
            }

            m_paramTypeNames = new String[v.size()];
            v.copyInto(m_paramTypeNames);
        }
    }

    /**
     * Extracts first type from given method descriptor.
     */
    private static String getType(String[] sa)
    {
        // sa[0] is an in/out cursor: the consumed type is cut from it, or it becomes null once the
        // text has run out.
        if (sa[0] == null || sa[0].equals("")) {
            return null;
        }

        String suffix = "";
        String type = null;

        // Each leading "[" adds one array dimension, which is appended after the element type.
        while (sa[0].startsWith("[")) {
            suffix += "[]";
            sa[0] = sa[0].substring(1);
        }

        int pos = 0;

        if (sa[0].startsWith("L")) {
            pos = sa[0].indexOf(";");

            // Without a closing ";" the rest is taken as the class name and the cursor is set to
            // null, so the next call returns null.
            if (pos < 0) {
                type = sa[0].substring(1).replace('/', '.');
                sa[0] = null;
            } else {
                // For "[[Ljava/util/Map;I" the first call returns "java.util.Map[][]" and leaves
                // "I"; the next returns "int" and leaves ""; the one after returns null.
                type = sa[0].substring(1, pos).replace('/', '.');
                sa[0] = sa[0].substring(pos + 1);
            }
        } else {
            char ch = sa[0].charAt(0);
            // Any letter not listed here, including "F", yields "float".
            type = (ch == 'V')
                   ? "void"
                   : (ch == 'Z')
                     ? "boolean"
                     : (ch == 'B')
                       ? "byte"
                       : (ch == 'S')
                         ? "short"
                         : (ch == 'I')
                           ? "int"
                           : (ch == 'J')
                             ? "long"
                             : (ch == 'D')
                               ? "double"
                               : (ch == 'C') ? "char" : "float";
            sa[0] = sa[0].substring(1);
        }

        return type + suffix;
    }
}
