package oracle.j2ee.ws.db.j2j;

import java.util.Hashtable;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaClass;
import oracle.j2ee.ws.db.javarefl.JavaClassFactory;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Util;

/**
 * Rewrites the methods of a class that J2JRewriter wraps. The style's mappings come first; then
 * each parameter and return of a class that is wrapped too takes the wrapper class: the parameter
 * is unwrapped before the call, the result wrapped after it. The classes named by -j2j are
 * wrapped; with -j2jtransitive=true (the default) so are the other classes met, which J2JRewriter
 * generates as they are met.
 */
public class J2JParamMethodRewriter extends ParamMethodRewriter
{
  private JavaClassFactory m_factory;

  /** The -j2j terms ("a.B:Target#Interface") by class name. */
  private Hashtable m_requested = new Hashtable();

  public J2JParamMethodRewriter(Options opts, SqlReflector reflector, Messages mesg)
  {
    super(opts, reflector, mesg);
    m_factory = new JavaClassFactory(mesg);
    String[] terms = opts.getJ2JClasses();
    for (int i = 0; terms != null && i < terms.length; i++)
      m_requested.put(terms[i].split("[:#]")[0].trim(), terms[i]);
  }

  public JavaMethod rewrite(JavaMethod m, J2JRewriter rewriter, boolean generateMe)
  {
    // The style mappings are applied first; wrapping works on their result.
    JavaMethod jm = rewrite(m, false);
    String[] origTypes = m.getParamTypeNames();
    String[] types = jm.getParamTypeNames();
    String[] names = jm.getParamNames();
    String[] inbound = jm.getInboundParamNames();
    String pkg = m_options.getPackage();

    for (int i = 0; i < types.length; i++)
    {
      // Only a parameter whose type the style left unchanged can be wrapped; a mapped one keeps
      // its mapped type.
      JavaClass jc = types[i].equals(origTypes[i])
                     ? wrapper(types[i], rewriter, generateMe) : null;
      if (jc != null)
      {
        jm.prependBodyBeforeCall(jc.unwrap("    ", inbound[i], names[i]));
        types[i] = jc.getTargetName(pkg);
        // From here the body refers to the parameter name, which now holds the wrapper.
        inbound[i] = names[i];
        jm.setStyleApplied(true);
      }
      // the body uses the inbound name, the signature the parameter name
      else if (!inbound[i].equals(names[i]))
        jm.prependBodyBeforeCall("    " + types[i] + " " + inbound[i] + " = " +
                                 names[i] + ";\n");
    }

    String ret = jm.getReturnTypeName();
    // Skipped when a style map already converts the return, and for void.
    JavaClass rc = (jm.getReturnStyleMap() == null && !ret.equals("void"))
                   ? wrapper(ret, rewriter, generateMe) : null;
    if (rc != null)
    {
      String result = jm.getReturnName();
      // A new local derived from the result name holds the wrapped value.
      String wrapped = getTempName(result);
      jm.appendBodyDeclReturn("    " + rc.getTargetName(pkg) + " " + wrapped + " = null;\n");
      jm.appendBodyBeforeReturn(rc.wrap("   ", result, wrapped, pkg));
      // The call still stores into the old result variable; the method returns the wrapped one.
      jm.setCallResultName(result);
      jm.setReturnName(wrapped);
      jm.setReturnTypeName(rc.getTargetName(pkg));
      jm.setStyleApplied(true);
    }
    return jm;
  }

  /**
   * The class of type (or of its elements) when it is wrapped, else null: primitives, java.*,
   * javax.* and classes that do not load are not.
   */
  private JavaClass wrapper(String type, J2JRewriter rewriter, boolean generateMe)
  {
    String base = type;
    // a.B[][] looks up a.B, and the wrapper is asked for with the same [][] after the term or
    // name.
    while (base.endsWith("[]"))
      base = base.substring(0, base.length() - 2);
    String term = (String) m_requested.get(base);
    if (Util.isPrimitive(base) || base.startsWith("java.") || base.startsWith("javax.") ||
        (term == null && !m_options.getJ2JTransitive()))
      return null;
    try
    {
      JavaClass jc = m_factory.newInstance((term == null ? base : term) +
                                           type.substring(base.length()));
      // a class named by -j2j is written by J2JRewriter.generate() itself, with its interface
      if (term != null || rewriter.generate(jc, generateMe, false) || generateMe)
        return jc;
    }
    catch (JPubException e)
    {
      // not a class of this JVM: passed as it is
    }
    return null;
  }
}
