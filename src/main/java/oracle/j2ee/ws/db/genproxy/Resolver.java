/*
 * Resolves class names to SClass wrappers and caches each successful result under the name it was
 * asked for. getClass checks the cache first and otherwise builds the SClass through
 * reflectSystemClass, which handles void and the primitive names itself and loads every other name
 * through Util.classForName. A name that fails to load returns null and is not cached, so a later
 * call tries it again. getClassList returns every cached class.
 */
package oracle.j2ee.ws.db.genproxy;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.util.Util;

/**
 ****************************************************************************
 * A base class for reflective resolution of Classes.
 * Handles tracking of Classes as SClasses and simple resolution of base
 * types.
 ****************************************************************************/
public class Resolver
{

  /**
   * Maps each requested name to its SClass; putClass keeps null values out.
   */
  private Hashtable m_classes = new Hashtable(); 
  protected Options m_options;

  // ==========================================================================
  public Resolver(Options options)
  {
    this(Resolver.class, options);
  } // Resolver (Options)


  // ==========================================================================
  public Resolver(Class c, Options options)
  {
    m_options = options;
  } // Resolver (Class, Options)

  // ==========================================================================
  public SClass getClass(String name, File srcFile)
  {
    // A null name is looked up as void.
    if (name == null)
      name = "void";

    // On a cache hit the srcFile argument is ignored, so the file given at the first lookup of a
    // name stays with it.
    SClass res = (SClass)m_classes.get(name); 

    if (res == null)
    {
      try
      {
        res = reflectSystemClass(name, srcFile);
      } catch( ClassNotFoundException cnf)
      {
        return null;
      } catch( NoClassDefFoundError cnf)
      {
        return null;
      }
    }

    return res;
  } // getClass (String, File)


  public SClass[] getClassList()
  {
    // The array holds exactly the cached entries in Hashtable enumeration order, not insertion
    // order; with nothing cached it is empty, and JavaProxy.generate then returns false.
    SClass[] scl = new SClass[m_classes.size()];

    Enumeration e = m_classes.elements();
    int i = 0;
    while(e.hasMoreElements())
    {
      scl[i] = (SClass) e.nextElement();
      i++;
    } 
    return  scl;
  }

  // ==========================================================================
  private SClass reflectSystemClass ( String name, File srcFile )
                                      throws ClassNotFoundException
  {
    SClass sc = null;

    // Primitive names and void map to their class literals and get no source file.
    if (name.equals("void"))
    {
      sc = new SClass(this, void.class, null);
    } else if (name.equals("boolean"))
    {
      sc = new SClass(this, boolean.class, null);
    } else if (name.equals("byte"))
    {
      sc = new SClass(this, byte.class, null);
    } else if (name.equals("short"))
    {
      sc = new SClass(this, short.class, null);
    } else if (name.equals("char"))
    {
      sc = new SClass(this, char.class, null);
    } else if (name.equals("int"))
    {
      sc = new SClass(this, int.class, null);
    } else if (name.equals("long"))
    {
      sc = new SClass(this, long.class, null);
    } else if (name.equals("float"))
    {
      sc = new SClass(this, float.class, null);
    } else if (name.equals("double"))
    {
      sc = new SClass(this, double.class, null);
    } else
    {
      sc = new SClass(this, Util.classForName(name), srcFile);
    } 

    // The key is the name exactly as given, so a qualified and an unqualified spelling of the same
    // class get separate entries.
    putClass(name, sc);
    return sc;
  } 

  // ==========================================================================
  protected void putClass(String name, SClass res)
  {
    // Only non-null resolutions are recorded.
    if (res != null)
    {
      m_classes.put(name, res);
    }
  } // putClass (String, SClass)

} // Resolver
