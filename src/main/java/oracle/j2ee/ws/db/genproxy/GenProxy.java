/*
 * Generates PL/SQL and Java wrappers that let database code call Java classes or web service
 * clients, and optionally loads them into the database. The constructor copies settings from
 * Options and parses the proxy option string into a bit set of modes, which steers every later
 * step. generateProxy then runs up to three paths in a fixed order: compiling a WSDL into a
 * client, reflecting server classes named by the java option, and reflecting proxy classes on the
 * client or the server. Each path writes its output through one shared WriteFile. loadProxy must
 * follow generateProxy, because it reads that writer's file list and the WSDL output directories
 * to run scripts, grant permissions as SYSDBA and call loadjava.
 */
package oracle.j2ee.ws.db.genproxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.reflect.Server;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.JarUtil;
import oracle.j2ee.ws.db.util.Util;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.CLOB;

/**
 * The API which performs proxy generation
 */
public class GenProxy
{
    /**
     * Appended to the simple name of every generated wrapper class. It is static, so all instances
     * share it; parseOptions resets it to its default on each construction, and a suffix(x) proxy
     * option replaces it.
     */
    private static String generatedSuffix = "JPub";

    /**
     * Creates a new <code>GenProxy</code> instance taking the command-line
     * options as the argument.
     *
     * @param options the command line options
     * @param reflector the SQL reflector
     * @param amessages the message logging mechanism
     * @exception JPubException if an error occurs
     */
    public GenProxy(Options options, SqlReflector reflector, AbstractMessages amessages) throws JPubException
    {
        // Each setting is read once into a field here; the later steps use these fields, while
        // loadProxy, loadjava and WriteFile also consult m_options directly.
        m_javaClasses = options.getJavaClasses();
        m_proxyClasses = options.getProxyClasses();
        m_proxyClassesAtServer = options.getProxyClassesAtServer();
        m_wsdlLocation = options.getProxyWsdl();
        m_httpProxy = options.getHttpProxy();
        m_httpProxyHost = options.getHttpProxyHost();
        m_httpProxyPort = options.getHttpProxyPort();
        m_proxyOptions = options.getProxyOptions();
        m_package = options.getPackage();
        m_user = options.getUser();
        m_password = options.getPassword();
        m_dir = Options.getDir();
        m_url = options.getUrl();
        m_sysuser = options.getSysUser();
        m_syspassword = options.getSysPassword();

        m_plsqlDropperFile = options.getPlsqlDropperFile();
        m_plsqlWrapperFile = options.getPlsqlWrapperFile();
        m_plsqlWrapperPackage = options.getPlsqlWrapperPackage();
        m_plsqlGrantFile = options.getPlsqlGrantFile();

        m_loadError = false;
        m_options = options;
        m_mesg = amessages;
        // Must run before the mode checks below, since modeJaxrpc and modeSoap read the m_mode
        // bits it sets. It also needs m_mesg for warnings and m_wsdlLocation, which makes JAX-RPC
        // the default mode when a WSDL was given.
        parseOptions();
        // The JAX-RPC WSDL path passes m_package to the client generator as its package name, so
        // an empty package is replaced by genproxy there.
        if (modeJaxrpc() && m_wsdlLocation!=null && (m_package==null || m_package.length()==0))
            m_package = "genproxy";
        // SOAP generation takes no package; clearing it to null makes generatePlsqlProxies fall
        // back to the service class's own package.
        if (modeSoap())
        {
            if (m_package!=null && !m_package.equals(""))
                m_mesg.printError("WARNING: cannot specify package for -proxyopts=soap: -pacakge="+m_package+" ignored");
            m_package = null;
        }
        m_endpoint = options.getEndpoint();
        if (m_endpoint!=null && m_endpoint.length() > 0)
        {
            m_endpointHost = m_endpoint;
            if (m_endpoint.toLowerCase().startsWith("http://"))
                m_endpointHost = m_endpointHost.substring("http://".length());
            else if (m_endpoint.toLowerCase().startsWith("https://"))
                m_endpointHost = m_endpointHost.substring("https://".length());            
            else m_endpoint = "http://"+m_endpoint;
            if (m_endpointHost.indexOf("/")>-1)
                m_endpointHost = m_endpointHost.substring(0,m_endpointHost.indexOf("/"));
            if (m_endpointHost.indexOf(":")>-1)
            {
                m_endpointPort = m_endpointHost.substring(m_endpointHost.indexOf(":")+1);
                m_endpointHost = m_endpointHost.substring(0,m_endpointHost.indexOf(":"));
            }

        }
        // The writer gathers every file name written; generateProxy prints and returns its list,
        // and loadProxy decides what to load from it.
        m_writer = new WriteFile(this,m_options,m_mesg);

        // A null reflector leaves m_conn null, which skips the java and server-side paths in
        // generateProxy; client-side proxy reflection still runs without a connection.
        m_conn = reflector==null?null:reflector.getConnection();
        m_reflector = reflector;
        // An explicit client runtime list replaces the default single jar held in m_dbwsclient.
        if (m_options.getDbwsclient() != null)
            setDbwsclient(m_options.getDbwsclient());
    }

    /**
     * Performs the main task of the class: generating proxy.  WSDL is processed 
     * to generate a proxy java client, related java which encodes database 
     * data into SOAP, and SQL wrappers.  Java classes are reflected and 
     * proxies are written out.
     *
     * @return a list of the names of all files written out
     * @exception JPubException  when an error occurs generating the wrapper files
     * @see WriteFile
     * @see JavaProxy
     * @see PlsqlProxy
     */
    public String[] generateProxy() throws JPubException
    {
        // Both load flags are set here, not in the constructor, and loadProxy depends on them.
        // Loading as SYS also needs a user name, because every grant it issues names that user.
        m_loadUser = !m_noload && m_user!=null && m_user.length()>0;
        m_loadSys = !m_noload && m_user!=null && m_user.length()>0 && m_sysuser!=null && m_sysuser.length()>0;

        // deal with -proxyWsdl
        if (m_wsdlLocation!=null)
        {
            // compileWSDL fills m_proxywsdlDir with the compiled client's class directory.
            // Appending it to the proxy class list makes the last step below reflect the generated
            // client; with no other proxy classes and no dir option in JAX-RPC mode, the list
            // becomes tmp plus the classes subdirectory.
            compileWSDL(m_mesg);
            if (m_proxyClasses==null)
                m_proxyClasses = m_proxywsdlDir;
            else m_proxyClasses += "," + m_proxywsdlDir;
        }

        // deal with -java
        if (m_javaClasses!=null && m_conn!=null)
        {
            if (!canCallNativeJava(m_conn))
            {
                m_mesg.printError("ERROR: When using the -java option you must have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar into SYS");
            }
            else
            {
                try
                {
                    // The load flags are cleared for the java path; loadProxy also returns at once
                    // whenever java classes were given.
                    boolean origLoadUser = m_loadUser;
                    boolean origLoadSys = m_loadSys;
                    m_loadUser = false;
                    m_loadSys = false;
                    generateJavaClasses(m_conn);
                }
                catch (SQLException sqle)
                {
                    // Only the message of the SQL error is kept in the JPubException.
                    throw new JPubException(sqle.getMessage());
                }
            }
        }

        // deal with Server-side Java
        if (m_proxyClassesAtServer!=null && m_conn!=null)
        {
            // The check only tests for a connection, so inside this branch generation always
            // proceeds.
            if (!canReflectServerClasses(m_conn))
            {
                m_mesg.printError("ERROR: When using the -proxyclasses@server option, you must have installed [Oracle Home]/sqlj/lib/utl_dbws_decl.sql and utl_dbws_body.sql scripts, and the [Oracle Home]/sqlj/lib/" + m_dbwsa + " into SYS");
            }
            else
            {
                try
                {
                    generateProxyClassesAtServer(m_conn);
                }
                catch (SQLException sqle)
                {
                    throw new JPubException(sqle.getMessage());
                }
            }
        }

        // deal with Java proxies
        if (m_proxyClasses!=null)
        {
            // The message is a warning only: generation still runs below, with or without a
            // connection, since client-side reflection reads class files rather than the database.
            if (m_conn!=null && !canReflectServerClasses(m_conn))
            {
                m_mesg.printError("ERROR: The code generated with the -proxyclasses option cannot be deployed using the connection you specified. Ensure that you have installed the [Oracle Home]/sqlj/lib/utl_dbws_decl.sql and utl_dbws_body.sql scripts and [Oracle Home]/sqlj/lib/" + m_dbwsa + " into SYS");
            }
            try
            {
                generateProxyClasses(m_conn);
            }
            catch (SQLException sqle)
            {
                throw new JPubException(sqle.getMessage());
            }
        }

        // The file list is reported through the error channel of the message sink, and the same
        // names are returned to the caller.
        m_mesg.printError(m_writer.printFileList());
        return m_writer.getFiles();
    }

    /**
     * Load plsql wrapper to the database depending on the input options.
     * Dependent on the input options, you may need additional steps by hand.
     * @exception JPubException if the generated file names cannot be retrieved
     */
    public void loadProxy() throws JPubException
    {
        // -java: nothing to load
        if (m_javaClasses!=null)
        {
            return;
        }

        // proxyclasses/proxyclasses@server: nothing generated, nothing to load
        if (m_writer==null || m_writer.getFiles()==null || m_writer.getFiles().length==0)
        {
            return;
        }
        
        // collect the generated files to load
        File proxyJar = null;
        // Exactly one of proxyJar and proxyFiles ends up non-null: the first branch below sets
        // proxyFiles, possibly empty, and the second sets proxyJar. The grant and load steps later
        // pick their statements by testing which one is set.
        File[] proxyFiles = null;
        // For -proxyclasses and -proxyclasses@server only the generated .java sources are loaded,
        // each as its own file. The WSDL case below packs its output into plsql_proxy.jar instead.
        if (m_proxyClassesAtServer!=null || m_proxywsdlDir==null)
        {
            // Only names ending in .java are kept, so the written SQL and PL/SQL scripts are not
            // handed to loadjava.
            Vector proxyFilesV = new Vector();
            for (int pfi = 0; pfi<m_writer.getFiles().length; pfi++) 
            {
                String aFile = m_writer.getFiles()[pfi];
                if (aFile.endsWith(".java"))
                    proxyFilesV.addElement(aFile);
            }
            proxyFiles = new File[proxyFilesV.size()];
            for (int pfi=0; pfi<proxyFilesV.size(); pfi++)
            {
                try
                {
                    proxyFiles[pfi] = new File((String)proxyFilesV.elementAt(pfi));
                }
                catch (Exception pfie)
                {
                    throw new JPubException("Error retrieving generated file names");
                }
            }
        }
        else
        {
            // The jar is placed in the output directory when one is given, otherwise in the
            // working directory.
            if (m_dir!=null && m_dir.length()!=0)
                proxyJar = new File(m_dir + File.separator + "plsql_proxy.jar");
            else 
                proxyJar = new File("plsql_proxy.jar");
            String wsdlPkg = "."; // default package is root current directory
            if (m_package!=null && m_package.length()>0)
                wsdlPkg = m_package;

            // When nothing is loaded for the user, the jar path is printed so it can be loaded by
            // hand.
            if (!m_loadUser) System.out.println(proxyJar.getPath());

            // create jar file from the generated *.java or *.class files
            File[] genFiles = null;
            Vector jarFilesV = new Vector();
            Vector jarPathsV = new Vector();
            String genFilesDir = null;
            String fileSuffix = null;
            // In JAX-RPC mode without compileall the jar holds the .java sources of the client
            // tree. Otherwise, in SOAP mode or with compileall, it holds .class files, so the
            // wrapper sources written after the client was compiled are first compiled into the
            // same class directory.
            if (!m_compileAll && modeJaxrpc())
            {
                genFilesDir = m_proxywsdlSrc;
                fileSuffix = ".java";
            }
            else 
            {
                genFilesDir = m_proxywsdlDir;
                fileSuffix = ".class";
                // the wrapper, written after the client was compiled, goes into the jar too
                String javacCmd = "";
                // Absolute paths are needed because runJavac starts javac with genFilesDir as its
                // working directory.
                for (int i=0; i<m_writer.getFiles().length; i++)
                    if (m_writer.getFiles()[i].endsWith(".java"))
                        javacCmd += " " + new File(m_writer.getFiles()[i]).getAbsolutePath();
                runJavac(genFilesDir, javacCmd, genFilesDir);
            }
            // The jar directory of each kept file is its path relative to genFilesDir minus the
            // file name. For genFilesDir tmp/classes and file tmp/classes/genproxy/A.class,
            // cutting the prefix leaves genproxy/A.class and cutting the name leaves genproxy; a
            // file directly under genFilesDir gets an empty directory.
            genFiles = Util.listFiles(genFilesDir);
            for (int i=0; genFiles!=null && i<genFiles.length; i++)
            {
                if (genFiles[i].getName().endsWith(fileSuffix))
                {
                    jarFilesV.addElement(genFiles[i]);
                    String tmpPkg = genFiles[i].getPath();
                    if (tmpPkg.length() > genFilesDir.length() + 1)
                        tmpPkg = tmpPkg.substring(genFilesDir.length()+1);
                    if (tmpPkg.length() > genFiles[i].getName().length())
                        tmpPkg = tmpPkg.substring(0,tmpPkg.length()-genFiles[i].getName().length()-1);
                    else tmpPkg = "";
                    jarPathsV.addElement(tmpPkg);
                }
            }
            if (jarFilesV.size()>0)
            {
                // The first kept file creates the jar and the rest are appended in one call, so
                // these arrays hold entries one through n-1; with a single file they are empty.
                File[] jarFiles = new File[jarFilesV.size()-1];
                String[] jarPaths = new String[jarPathsV.size()-1];
                for (int i=1; i<jarFilesV.size(); i++)
                {
                    jarFiles[i-1] = (File)jarFilesV.elementAt(i);
                    jarPaths[i-1] = (String)jarPathsV.elementAt(i);
                }
                try
                {
                    JarUtil.createNewJar((File)jarFilesV.elementAt(0),(String)jarPathsV.elementAt(0), proxyJar,false);
                    JarUtil.addJar(proxyJar, jarPaths,jarFiles);
                }
                catch(IOException e)
                {
                    // A jar failure is only printed; the grant and load steps below still run with
                    // the same proxyJar path.
                    System.out.println("Error creating " + proxyJar.getPath()+ ": "+e.getMessage());
                }
            }
        }

        // The dropper runs before the wrapper so that earlier objects are removed first. Only the
        // wrapper script's result decides whether the manual-run message is printed.
        if (m_loadUser)
        {
            System.out.println("Executing " + m_plsqlDropperFile);
            boolean loaded = false;
            loaded = Util.loadsql(m_plsqlDropperFile,m_options,false,false,m_mesg);
            System.out.println("Executing " + m_plsqlWrapperFile);
            loaded = Util.loadsql(m_plsqlWrapperFile,m_options,false,true,m_mesg);
            if (!loaded)
                System.out.println("Error executing " + m_plsqlWrapperFile + ". Please run that script in " + m_user.toUpperCase() + ".");
        }

        if (m_loadSys)
        {
            Statement stmt = null;
            Connection instantConn=null;
            // The grant script exists only for the web service modes; WriteFile builds its text
            // and the whole script is sent as one statement over the SYSDBA connection.
            if (modeJaxrpc() || modeSoap())
            {
                System.out.println("Executing " + m_plsqlGrantFile);
                try
                {
                    stmt = getSysConn(false).createStatement();
                    stmt.execute(m_writer.grantScript("\t"));
                    getSysConn(false).commit();
                }
                catch (Exception e)
                {
                    System.out.println("Error executing " + m_plsqlGrantFile + ": " + e.getMessage() + ". Please run that script as SYSDBA.");
                }
                finally
                {
                    // The close is guarded because stmt stays null when the SYSDBA connection or
                    // the statement could not be made.
                    try { stmt.close(); } catch (Exception e) {}
                }
            }

            // Before the user's files are loaded, the client runtime is checked.
            // Util.checkDbwsclient is given a slash-form class name chosen by mode, and when it
            // reports false the user gets the Verifier permission and the runtime jars from the
            // library directory are loaded into the user schema with genmissing.
            if (proxyJar!=null || proxyFiles!=null) {
                if (modeSoap() || modeJaxrpc()) {
                    String detector = JAXRPC_DETECTOR;
                    if (modeSoap()) detector = SOAP_DETECTOR;
                    if (!Util.checkDbwsclient(detector,m_options, m_mesg)) {
                        // granting loading permission
                        try {
                            stmt = getSysConn(false).createStatement();
                            String verifier = "begin sys.dbms_java.grant_permission( '" + m_user.toUpperCase() + "', 'SYS:oracle.aurora.security.JServerPermission', 'Verifier', '' ); end;";
                            stmt.execute(verifier);
                            stmt.close();
                        } catch (Exception loadError) {
                            System.out.println("Error granting loading permission: " + loadError.getMessage());
                        } finally {
                            try { stmt.close(); } catch (Exception closee) {}
                        }
                        String jpubLibDir = Util.getJPubLibDir();
                        System.out.println("Loading " + getDbwsclient(jpubLibDir) + " into " + m_user.toUpperCase() + " (please wait)...");
                        loadjava(getDbwsclient(jpubLibDir),false,true);
                    }
                }
                try
                {                    
                    stmt = getSysConn(false).createStatement();
                    // The user receives read permission on the jar's absolute path, or on each
                    // source file's path. The fallback in loadjava passes these same absolute
                    // paths to dbms_java.loadjava, which runs inside the database.
                    if (proxyJar!=null) {
                        // granting file permission
                        String grantProxyJar = "begin sys.dbms_java.grant_permission( '" + m_user.toUpperCase() + "', 'SYS:java.io.FilePermission', '" + proxyJar.getAbsolutePath() + "', 'read' ); end;";
                        stmt.execute(grantProxyJar);
                        getSysConn(false).commit();
                    }
                    else if (proxyFiles!=null) {
                        for (int pfi=0; pfi<proxyFiles.length; pfi++) {
                            String grantProxyFile = "begin sys.dbms_java.grant_permission( '" + m_user.toUpperCase() + "', 'SYS:java.io.FilePermission', '" + proxyFiles[pfi].getAbsolutePath() +"', 'read' ); end;";
                            stmt.execute(grantProxyFile);
                            getSysConn(false).commit();
                        }
                    }
                    // granting loading permission
                    String verifier = "begin sys.dbms_java.grant_permission( '" + m_user.toUpperCase() + "', 'SYS:oracle.aurora.security.JServerPermission', 'Verifier', '' ); end;";
                    stmt.execute(verifier);
                    stmt.close();
                } catch (Exception loadError) {
                    System.out.println("Error granting loading permission: " + loadError.getMessage());
                } finally {
                    try { stmt.close(); } catch (Exception closee) {}
                }
            }
        }
        // whatToLoad is a blank-separated list that loadjava splits again into separate arguments.
        if (m_loadUser && (proxyJar!=null || proxyFiles!=null)) // must execute loadjava here
        {
            String whatToLoad = null;
            if (proxyJar!=null)
            {
                System.out.println("Loading " + proxyJar.getPath());
                whatToLoad = proxyJar.getAbsolutePath();
            }
            else if (proxyFiles!=null)
            {
                whatToLoad = "";
                String fileListSimple = "";
                for (int pfi=0; pfi<proxyFiles.length; pfi++)
                {
                    whatToLoad += proxyFiles[pfi].getAbsolutePath();
                    fileListSimple += proxyFiles[pfi].getName();
                    if (pfi<(proxyFiles.length-1))
                    {
                        whatToLoad += " ";
                        fileListSimple += " ";
                    }
                }
                System.out.println("Loading " + fileListSimple);
            }
            loadjava(whatToLoad,false,false);
        }

        // The closing message names only the steps that were not done automatically: both scripts
        // and the jar when nothing loaded, only the wrapper script when SYS steps ran alone, or
        // the jar and grant script when only the user load ran in a web service mode.
        if (!m_loadUser && !m_loadSys)
        {
            System.out.println("Please run " + m_options.getPlsqlWrapperFile() + " in the user schema, load the generated jar file " + 
            (!modeJaxrpc() && !modeSoap() ? "" : "and run " + m_options.getPlsqlGrantFile()) + " in the SYS schema.");
        }
        else if (!m_loadUser)
        {
            System.out.println("Please run " + m_options.getPlsqlWrapperFile() + " in the user schema.");
        }
        else if (!m_loadSys && (modeJaxrpc() || modeSoap()))
        {
            System.out.println("Please load the generated jar file and run " + m_options.getPlsqlGrantFile() + " as SYS.");
        }
    }

    /**
     * Builds a loadjava argument list and first runs the tool in this process by calling its main
     * method through reflection. Any exception there, including a missing class, falls back to
     * calling dbms_java.loadjava over a new connection, with sys choosing the SYS or user login.
     * genMissing adds the genmissing flag, and with sys the load also grants to public.
     */
    private void loadjava(String whatToLoad, boolean sys, boolean genMissing)
    {

        try
        {
            Vector argsv = new Vector();
            String url = "";
            String thin = "";
            // The part of the JDBC URL from the @ onward is appended to the login. For a URL
            // ending in @host:1521:sid, the login becomes user/pw@host:1521:sid; an @ that is the
            // last character adds nothing.
            if (m_url.indexOf("@")>-1 && m_url.indexOf("@")<m_url.length()-1)
                url = m_url.substring(m_url.indexOf("@"));
            if (m_url.indexOf(":thin:")>-1) argsv.addElement("-thin");

            argsv.addElement("-user");
            if (sys)
            {
                argsv.addElement(m_sysuser + "/" + m_syspassword + url);
                argsv.addElement("-s");
                argsv.addElement("-grant"); // grant to public
                argsv.addElement("public");
            }
            else
            {
                argsv.addElement(m_user + "/" + m_password + url);
            }

            argsv.addElement("-r"); // resolve the classes being uploaded
            argsv.addElement("-f"); // force loading if a schema object w/same name exists
            argsv.addElement("-noverify"); // bytecode will not be verified
            if (genMissing)
                argsv.addElement("-genmissing"); // don't fail on unresolved classes

            // Each blank-separated token of whatToLoad becomes its own argument, so a jar path or
            // a list of source paths works the same way.
            StringTokenizer stn = new StringTokenizer(whatToLoad);
            while (stn.hasMoreTokens())
            argsv.addElement(stn.nextToken()); // add the java files or jar file

            String[] args = new String[argsv.size()];
            String loadjavaCmd = "loadjava";
            for (int i=0; i<args.length; i++)
            {
                args[i] = (String)argsv.elementAt(i);
                loadjavaCmd += " " + args[i];
            }

            Class loadJavaMain = Class.forName("oracle.aurora.server.tools.loadjava.LoadJavaMain");
            Method loadJava = loadJavaMain.getDeclaredMethod("main",new Class[] { args.getClass() });
            loadJava.invoke(null, new Object[] { args });
        }
        catch (Exception loade)
        {
            m_mesg.printError("NOTE: load using SQL loadjava utility");
            try {
                // The fallback sends the same genmissing, grant and noverify choices as one option
                // string to dbms_java.loadjava, followed by the unsplit whatToLoad list.
                Connection instantConn = Util.getInstantConn(m_options,sys);
                Statement stmt = instantConn.createStatement();
                String genmissing = "";
                if (genMissing) genmissing = "-genmissing ";
                String grantpublic = "";
                if (sys) grantpublic = "-s -grant public ";
                stmt.execute("begin sys.dbms_java.loadjava('" + genmissing + grantpublic + "-noverify -r " + whatToLoad + "'); end;");
                stmt.close();
                instantConn.close();
            } catch (Exception e) { 
                // Failure of both loading routes is reported and the exception handed to the
                // message sink; nothing is thrown.
                m_mesg.printError("WARNING: load error. Please manually load the Java files.");
                m_mesg.handleException(e); 
            }
        }
    }

    // generate Java proxy (via SYS.SQLJUTL2.REFLECT2)
    private boolean generateJavaClasses(Connection conn) throws SQLException
    {
        // Reflects the classes named by the java option inside the database and feeds the text
        // result to JavaProxy, which writes the proxies through m_writer. The reflection call is
        // bracketed by granting and revoking the accessDeclaredMembers permission, and the
        // returned flag tells whether anything was written.
        String res = null;
        CLOB resBytes = null;
        if (conn==null) {
            m_mesg.printError("WARNING: No database connection established");
        }

        boolean somethingGenerated = false;
        try {
            grantAccessDeclaredMembers();
            // The flag is the sum of Server constants; the declaredonly option, which is on unless
            // allmethods is given, adds FLAG_DECLARED_ONLY.
            int flag = Server.FLAG_RESET + (m_declaredOnly?Server.FLAG_DECLARED_ONLY:0) + Server.FLAG_CLASSES_ONLY + Server.FLAG_SERIALIZABLE_ARGUMENTS_ONLY + Server.FLAG_DEBUG;
            try {
                int resultIdx = 1, siIdx = 2, flagIdx = 3;
                CallableStatement callable =
                    (m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END;"));
                callable.registerOutParameter(resultIdx, Types.CLOB);
                callable.setString(siIdx, m_javaClasses);
                callable.setInt(flagIdx, flag);
                callable.executeUpdate();
                resBytes = ((OracleCallableStatement)callable).getCLOB(resultIdx);
                // REFLECT2 returns a CLOB, read whole into a string; its length is narrowed to int
                // for getSubString.
                res = resBytes.getSubString(1, (int) resBytes.length());
                callable.close();
            } catch (SQLException reflecte) {
                // When REFLECT2 fails, a note is printed once and the older REFLECT is called with
                // the same arguments, returning a VARCHAR instead of a CLOB.
                warnReflect2(reflecte);
                int resultIdx = 1, siIdx = 2, flagIdx = 3;
                CallableStatement callable =
                    (m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END;"));
                callable.registerOutParameter(resultIdx, Types.VARCHAR);
                callable.setString(siIdx, m_javaClasses);
                callable.setInt(flagIdx, flag);
                callable.executeUpdate();
                res = callable.getString(resultIdx);
                callable.close();
            }
            revokeAccessDeclaredMembers();
            
            // A null result becomes an empty string, so JavaProxy receives a description of no
            // classes.
            if (res==null) res = "";
            JavaProxy jp = new JavaProxy(res,m_package,m_overwrite,m_options,m_mesg);
            somethingGenerated = jp.generate(m_writer);
        }
        catch (SQLException exn)
        {
            // The error is printed and then rethrown, and generateProxy turns it into a
            // JPubException.
            m_mesg.printError("ERROR: Unable to obtain information on server-side Java classes: " + exn.toString() + " Please ensure you have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar.");
            throw exn;
        }
        return somethingGenerated;
    }

    /**
     * Client-side variant: classes are read from class files, directories and archives named in
     * the proxy class list.
     */
    private void generateProxyClasses(Connection conn) throws SQLException
    {
        generatePlsqlProxies(m_proxyClasses,conn,false); // from client
    }

    /**
     * Server-side variant: classes and packages are reflected from the database schema.
     */
    private void generateProxyClassesAtServer(Connection conn) throws SQLException
    {
        generatePlsqlProxies(m_proxyClassesAtServer,conn,true); // from server
    }

    // reflect Java proxy (via SYS.SQLJUTL2.REFLECT2), wrap it into PL/SQL RPC calls
    private void generatePlsqlProxies(String proxyClasses, Connection conn, boolean inServer) throws SQLException
    {
        // Turns a list of classes, packages, directories or archives into one published service.
        // Listed entries are gathered, resolved on the server through two reflection passes or on
        // the client from class bytes, filtered into service classes by mode, and one is chosen by
        // the port option. For that class a PlsqlProxy produces the Java wrapper, the SQL scripts
        // and the PL/SQL package, all written through m_writer.
        if (proxyClasses==null || proxyClasses.equals(""))
        {
            m_mesg.printError("ERROR: Must provide a non-empty list in the -proxyclasses" + (inServer?"@server":"") + " option setting.");
            return;
        }

        // See parseList: each row holds an entry name followed by its parenthesised suboptions.
        String[][] listElems = parseList(proxyClasses);

        // The resolver is shared by every later step; the server branch casts it to DbResolver and
        // the archive and directory code casts it to ClassFileResolver, matching the choice made
        // here.
        Resolver resolver = inServer ? new DbResolver(m_mesg,m_options) : new ClassFileResolver(m_options);
        Vector listedRoutines = new Vector();

        StringBuffer plsqlDecl = new StringBuffer();
        StringBuffer plsqlBody = new StringBuffer();

        Vector listedClasses = new Vector();
        Vector listedPackages = new Vector();
        Vector serviceClasses = new Vector();
        for (int i = 0; i < listElems.length; i++)
        {
            String name = listElems[i][0];
            int pos = -1;
            pos = name.lastIndexOf(".");
            // The text after the last dot decides the entry kind: a trailing .class is stripped,
            // so pkg.A.class becomes pkg.A, while zip, jar, ear or war marks an archive.
            String suffix = pos < 0 ? "" : name.substring(pos+1);
            if (suffix.equals("class"))
            {
                name = name.substring(0,pos);
                suffix = "";
            }

            if (inServer)
            {

                // On the server an entry ending in .* names a whole package and anything else
                // names a class, possibly with a method part after a colon; duplicates are skipped
                // and suboptions are ignored with a warning.
                if (listElems[i][0].endsWith(".*"))
                {
                    String packageName = listElems[i][0].substring(0,listElems[i][0].length()-2);
                    if (!listedPackages.contains(packageName))
                        listedPackages.addElement(packageName);
                }
                else
                {
                    if (!listedClasses.contains(name))
                        listedClasses.addElement(name);
                }
                if (listElems[i].length > 1)
                    m_mesg.printError("WARNING: Option value " + listElems[i][0] + " does not take suboptions.");
            } 
            else 
            {
                // Archives and entries with suboptions are opened as zip files. Every class in
                // them is handed to the resolver so references can be resolved, but only filtered
                // ones are listed: x.jar(p.A,q.*) lists p.A and the classes of package q, while
                // x.jar alone lists all of its classes.
                if (listElems[i].length>1 || 
                            suffix.equalsIgnoreCase("zip") || suffix.equalsIgnoreCase("jar") || suffix.equalsIgnoreCase("ear") || suffix.equalsIgnoreCase("war"))
                {
                    Vector filterClasses = new Vector();
                    Vector filterPackages = new Vector();
                    for (int j=1; j < listElems[i].length; j++)
                    {
                        if (listElems[i][j].endsWith(".*"))
                            filterPackages.addElement(listElems[i][j].substring(0,listElems[i][j].length()-2));
                        else filterClasses.addElement(listElems[i][j]);
                    }
                    try {
                        ZipFile zip = new ZipFile(name);
                        Enumeration entries = zip.entries();
                        while (entries.hasMoreElements()) {
                            ZipEntry e = (ZipEntry) entries.nextElement();
                            String className = e.getName();
                            if (!e.isDirectory() && className.endsWith(".class")) {
                                // An entry p/A.class becomes the class name p.A.
                                className = className.substring(0, className.length() - ".class".length())
                                .replace('/','.'); // zip entry names always use '/'
                                ((ClassFileResolver)resolver).putClass(className, zip.getInputStream(e),null);
                                String pack = Util.getPackage(className);
                                boolean isListed = (listElems[i].length==1 || filterClasses.contains(className) || filterPackages.contains(pack));
                                if (isListed)
                                    listedClasses.addElement(className);
                            }
                        }
                    } catch (IOException exn) { m_mesg.printError("WARNING: Unable to read zip file " + name); }
                }
                else addClassOrDirectory(name,resolver,listedClasses,null,null);
            }
        }

        // Filled only on the server path, with the first-pass reflection of each accepted service,
        // and later passed to assignNames for the chosen class.
        Hashtable firstReflection = new Hashtable(); // first reflection results per service class
        if (inServer && conn!=null) // resolution at server
        {
            // A class whose package was also listed with .* is dropped, since the package entry
            // already covers it; classes with no package are kept, and duplicates are removed.
            Vector uniqueClasses = new Vector();
            int i, pos;
            for (i = 0;i < listedClasses.size();  i++)
            {
                String className = (String)listedClasses.elementAt(i);
                String packageName = "";
                if (uniqueClasses.contains(className)) continue;
                if (0 < (pos = className.lastIndexOf(".")))
                {
                    packageName = className.substring(0, pos);
                    if (!listedPackages.contains(packageName))
                        uniqueClasses.addElement(className);
                }
                else 
                {
                    uniqueClasses.addElement(className);
                }
            }
            listedClasses = uniqueClasses;

            // Packages come first with .* appended, then classes, all joined by commas: package p
            // and class q.B give p.*,q.B.
            StringBuffer classList = new StringBuffer();
            for (i = 0; i < listedPackages.size(); i++) 
            {
                classList.append(listedPackages.elementAt(i));
                classList.append(".*");
                if (i < listedPackages.size() - 1)
                    classList.append(",");
            }
            if (listedPackages.size()>0 && listedClasses.size()>0)
                classList.append(",");
            for (i = 0; i < listedClasses.size(); i++) 
            {
                classList.append(listedClasses.elementAt(i));
                if (i < listedClasses.size() - 1)
                    classList.append(",");
            }

            String res = null;
            CLOB resBytes = null;
            try {
                String cl = classList.toString();
                grantAccessDeclaredMembers(); 
                int flag = 99; 
                try {
                    // The first pass runs over a separate connection from Util.getInstantConn,
                    // closed afterwards; the second pass below uses m_conn.
                    Connection instantConn = Util.getInstantConn(m_options,false);
                    int resultIdx = 1, siIdx = 2, flagIdx = 3;
                    CallableStatement callable =
                     (instantConn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END; "));
                    callable.registerOutParameter(resultIdx, Types.CLOB);
                    callable.setString(siIdx, cl);
                    callable.setInt(flagIdx, flag);
                    callable.executeUpdate();
                    resBytes = ((OracleCallableStatement)callable).getCLOB(resultIdx);
                    res = resBytes.getSubString(1, (int) resBytes.length());
                    callable.close();
                    instantConn.close();
                } catch (SQLException reflecte) {
                    warnReflect2(reflecte);
                    Connection instantConn = Util.getInstantConn(m_options,false);
                    int resultIdx = 1, siIdx = 2, flagIdx = 3;
                    CallableStatement callable =
                    (instantConn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END; "));
                    callable.registerOutParameter(resultIdx, Types.VARCHAR);
                    callable.setString(siIdx, cl);
                    callable.setInt(flagIdx, flag);
                    callable.executeUpdate();
                    res = callable.getString(resultIdx);
                    callable.close();
                    instantConn.close();
                }
                revokeAccessDeclaredMembers();
                if (res==null) res = "";
                ((DbResolver)resolver).addResolution(res); // cause next resolve attempt to find the expanded class

                // identify the service classes
                SClass [] sca = resolver.getClassList();
                StringBuffer serviceImplementations = new StringBuffer();
                boolean seenImplementation = false;
                // Acceptance of a reflected class depends on mode: JAX-RPC needs the endpoint test
                // of isJaxrpcEndpoint, SOAP needs a declared _setSoapURL method, and otherwise the
                // class must be listed by name, listed with a method part such as p.A:foo, or lie
                // in a listed package.
                for (i = 0; i < sca.length; i++) 
                {
                    boolean accept = false;
                    if (modeJaxrpc())
                    {
                        accept = isJaxrpcEndpoint(sca[i]);
                    }
                    else if (modeSoap())
                    {
                        SMethod[] methods = sca[i].getDeclaredMethods();
                        for (int ii=0; ii<methods.length; ii++)
                        {
                            if (methods[ii].getName().equals("_setSoapURL"))
                            {
                                accept = true;
                            }
                        }
                    }
                    else if (!modeJaxrpc())
                    {
                            String className = sca[i].getName();
                            String packageName = "";
                            if (0 < (pos = className.lastIndexOf(".")))
                            {
                                packageName = className.substring(0, pos);
                            }
                            for (int iii = 0;  iii < listedClasses.size(); iii++)
                            {
                                accept = (className.equals(listedClasses.elementAt(iii)) || ((String)listedClasses.elementAt(iii)).startsWith(className + ":"));
                                if (accept) break;
                            }
                            for (int iii = 0;  !accept && iii < listedPackages.size(); iii++)
                            {
                                accept = packageName.equals(listedPackages.elementAt(iii));
                                if (accept) break;
                            }
                    }

                    if (accept)
                    {
                        serviceClasses.addElement(sca[i].getName());
                        if (seenImplementation)
                            serviceImplementations.append(",");
                        else seenImplementation = true;
                        serviceImplementations.append(sca[i].getName());
                        // Accepted classes are collected in order and also joined by commas into
                        // serviceImplementations, which names the classes for the second pass.
                        firstReflection.put(sca[i].getName(),sca[i]);
                    }
                }

                // second reflection on the service classes
                if (serviceClasses.size()>0)
                {
                    // The second pass reflects only the accepted services, and its result is added
                    // to the same DbResolver so the later getClass for the chosen service returns
                    // the expanded class.
                    String si = serviceImplementations.toString();
                    grantAccessDeclaredMembers(); 
                    flag = 98;
                    try
                    {
                        CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT2(:2, :3); END; ");
                        int resultIdx = 1, siIdx = 2, flagIdx = 3;
                        callable.registerOutParameter(resultIdx, Types.CLOB);
                        callable.setString(siIdx, si);
                        callable.setInt(flagIdx, flag);
                        callable.executeUpdate();
                        resBytes = ((OracleCallableStatement)callable).getCLOB(resultIdx);
                        res = resBytes.getSubString(1, (int) resBytes.length());
                        callable.close();
                    }
                    catch (SQLException reflecte)
                    {
                        warnReflect2(reflecte);
                        int resultIdx = 1, siIdx = 2, flagIdx = 3;
                        CallableStatement callable = m_conn.prepareCall("BEGIN :1 := SYS.SQLJUTL2.REFLECT(:2, :3); END; ");
                        callable.registerOutParameter(resultIdx, Types.VARCHAR);
                        callable.setString(siIdx, si);
                        callable.setInt(flagIdx, flag);
                        callable.executeUpdate();
                        res = callable.getString(resultIdx);
                        callable.close();
                    }
                    if (res==null) res = "";
                    ((DbResolver)resolver).addResolution(res); // cause next resolve attempt to find the expanded class
                }
                revokeAccessDeclaredMembers();
            } catch (SQLException exn) {
                // Unlike generateJavaClasses the error is not rethrown; generation continues with
                // whatever was resolved, and with no services found the messages below are
                // printed.
                m_mesg.printError("ERROR: Unable to obtain information on server-side Java classes: " + exn.toString() + " Please ensure you have installed [ORACLE_HOME]/sqlj/lib/sqljutl.sql and sqljutl.jar.");
            }
        } else { // resolution at client

            // Client resolution walks the listed classes, skipping generated serializer, struct,
            // builder and stub helper classes.
            for (int i = 0;  i < listedClasses.size(); i++)
            {
                String className = (String)listedClasses.elementAt(i);
                if (className.endsWith("_SOAPSerializer") || className.endsWith("_SOAPStruct") || className.endsWith("_SOAPBuilder") || className.endsWith("Binding_Stub")) continue; // skip generated serializer and stub helper classes
                boolean accept = false;

                SClass sc = resolver.getClass(className,null); // request generation of a class to call
                // Plain mode accepts every resolved class and JAX-RPC runs the endpoint test. In
                // SOAP mode a class is accepted when the proxy list came from Java rather than a
                // WSDL, or when it declares _setSoapURL.
                if (!modeJaxrpc() && !modeSoap())
                    accept = true;
                else if (modeJaxrpc())
                    accept = sc!=null && isJaxrpcEndpoint(sc);
                else if (m_wsdlLocation==null && m_proxyClasses!=null) // proxy generated from Java, not a WSDL
                    accept = true;

                if (sc!=null && modeSoap())
                {
                    SMethod[] methods = sc.getDeclaredMethods();
                    for (int ii=0; ii<methods.length; ii++)
                    {
                        if (methods[ii].getName().equals("_setSoapURL"))
                        {
                            accept = true;
                        }
                    }
                }

                if (sc!=null && accept)
                {
                    serviceClasses.addElement(className);        
                }
            }
        }

        // generate plsql and java wrappers for classes
        int serviceClassIdx = 0;
        // Only one service is published per run. Without a port option the first service is used
        // and the choices are listed: services p.FooClient and p.Bar give port:Foo or port:Bar,
        // with Foo as the default.
        if (serviceClasses.size()>1 && m_wsdlPortName==null)
        {
            String multiplePortError = "Multiple ports available. To publish a particular port, use ";
            String portName = null;
            for (int i=0; i<serviceClasses.size(); i++)
            {
                String className = Util.getClassName((String)serviceClasses.elementAt(i));
                if (className.endsWith("Client")) className = className.substring(0,className.length()-"Client".length());
                multiplePortError += "-proxyopts=port:" + className;
                if (portName==null) portName = className;
                if (i<serviceClasses.size()-1) multiplePortError += ", or ";
            }
            multiplePortError += ".\nUse the default port " + portName + ".";
            m_mesg.printError(multiplePortError);
        }
        else if (serviceClasses.size()>1 && m_wsdlPortName!=null)
        {
            // The port option is compared case-insensitively with the simple class name, then with
            // that name minus a Client ending, so port:foo selects p.FooClient; with no match the
            // index stays at the first service.
            for (int i=0; i<serviceClasses.size(); i++)
            {
                String className = Util.getClassName((String)serviceClasses.elementAt(i));
                if (m_wsdlPortName.equalsIgnoreCase(className))
                {
                    serviceClassIdx = i;
                    break;
                }
                else if (className.endsWith("Client"))
                {
                    className = className.substring(0,className.length()-"Client".length());
                }
                if (m_wsdlPortName.equalsIgnoreCase(className))
                {
                    serviceClassIdx = i;                        
                    break;
                }
            }
        }      
        if (serviceClasses.size() > 0) // listed class/package/zip elements consist of services
        {
            JSPWriterContext context = new JSPWriterContext(m_reflector,resolver,this,generatedSuffix,m_genJavaClient,m_mesg);
            String className = (String)serviceClasses.elementAt(serviceClassIdx);
            // The resolver is asked again so that, on the server path, the class expanded by the
            // second reflection pass is returned.
            SClass implClass = resolver.getClass(className, null); // get previously returned object which is now generated
            SClass implClass1st = (SClass)firstReflection.get(className);
            implClass.assignNames(implClass1st);
            try
            {        
                String thePackage = Util.getPackage(className);
                String generatedName = Util.getClassName(className);
                // The package is the package option when set, otherwise the service's own package,
                // otherwise empty.
                String pack = m_package==null?((thePackage==null || thePackage.equals(""))?"":thePackage):m_package;

                context.setImplClass(implClass);
                context.setGeneratedName(generatedName);
                context.setPackage(pack);
                // plsql generation
                PlsqlProxy p = new PlsqlProxy(m_mesg,m_plsqlWrapperPackage,m_overwrite,m_reflector,m_options,context);
                // The wrapper class name is package, simple name and suffix: genproxy with
                // FooClient and the default suffix gives genproxy.FooClientJPub. It is written
                // under m_proxywsdlSrc.
                String generatedClass = pack==null || pack.equals("")?generatedName + generatedSuffix:pack + "." + generatedName + generatedSuffix;
                m_writer.writeJavaFile(generatedClass,p.getJavaCode(),m_proxywsdlSrc,null,true);
                StringBuffer sqlDecl = new StringBuffer();
                StringBuffer sqlDrop = new StringBuffer();
                // The SQL declarations and drops are written first, then the PL/SQL specification
                // and body gathered into the buffers created at the start of this method.
                p.getSqlCode(sqlDecl,sqlDrop);
                m_writer.writeSql(sqlDecl,sqlDrop);
                p.getPlsqlCode(plsqlDecl,plsqlBody);
                m_writer.writePlsql(plsqlDecl,plsqlBody);
            }
            catch (ClassNotFoundException exn) { m_mesg.printError("ERROR: error publishing service " + className + ": " + exn.toString()); }
            catch (SQLException exn) { m_mesg.printError("ERROR: error publishing service " + className + ": " + exn.toString()); }
        }
        else // no services were found
        {
            // With no service, every listed class gets a message. An entry with a colon or hash
            // names a method, and the text before the separator is reported: p.A#m names p.A.
            for (int i = 0;  i < listedClasses.size(); i++)
            {
                String tmpName = (String)listedClasses.elementAt(i);
                if (tmpName.indexOf(":")<=-1 && tmpName.indexOf("#")<=-1) // no method specified
                    m_mesg.printError("Should publish static methods of class: " + listedClasses.elementAt(i));
                else 
                {
                    int tmpIdx = tmpName.indexOf(":");
                    if (tmpIdx==-1) tmpIdx = tmpName.indexOf("#");
                    m_mesg.printError("ERROR: error resolving " + tmpName.substring(0,tmpIdx) + ". Note that Oracle Database 10g Release 2 or later is required for publishing " + listedClasses.elementAt(i) + ".");
                }
            }
        }
    }

    /**
     * Adds a class file, or recursively every class file under a directory, to the client resolver
     * and to listedClasses. Package names come from subdirectories below the named root: for root
     * classes and file classes/p/q/A.class, the root and p add no package part, q gives p, and
     * A.class becomes p.q.A. A root name that is not a directory is taken as a class name and
     * requested from the resolver directly.
     */
    private void addClassOrDirectory(String name, Resolver resolver, Vector listedClasses, File parent, String pakkage) {
        File f = (parent==null)?(new File(name)):(new File(parent,name));
        if (f.isDirectory()) {
            String newPackage = null;
            if (parent!=null) // i.e. not at root of current directory
                if (pakkage!=null)
                    newPackage = pakkage + "." + name;
                else newPackage = name;
            String[] names = f.list();
            for (int i=0; i<names.length; i++)
                addClassOrDirectory(names[i],resolver,listedClasses,f,newPackage);
        } else {
            String className = name;
            boolean added=false;
            // Inside a directory only files ending in .class are used; all other files are passed
            // over.
            if (parent!=null) { // i.e. not at root of current directory
                if (name.endsWith(".class"))
                    className = className.substring(0,name.length()-".class".length());
                else return;
            
                try {
                    if (pakkage!=null) className = pakkage + "." + className; // classes actually have package appended
                    File srcFile = null;
                    // The source is looked up in the WSDL source tree when one exists, otherwise
                    // beside the class file with the .java ending; when none is found it stays
                    // null.
                    if (m_proxywsdlSrc!=null)
                    {
                        srcFile = new File(m_proxywsdlSrc + File.separator + className.replace('.',File.separatorChar) + ".java");
                        if (!srcFile.exists()) srcFile = null;
                    }
                    else if (new File(f.getPath().replaceAll("\\.class$", ".java")).exists())
                        srcFile = new File(f.getPath().replaceAll("\\.class$", ".java")); // the source beside it
                    ((ClassFileResolver)resolver).putClass(className, new FileInputStream(f),srcFile);
                    added = true;
                } catch (IOException exn) { m_mesg.printError("ERROR: Unable to read file " + name); }
            }
            else {
                resolver.getClass(className,null);  // request generation of a class
                added = true;
            }
            // A class already listed is not added twice.
            if (added && !listedClasses.contains(className))
                listedClasses.addElement(className);
        }
    }


    /**
     * Produces a compiled web service client from the WSDL. SOAP mode copies or downloads the WSDL
     * into a work directory and drives the client generator through reflection, from an XML
     * configuration built here. JAX-RPC mode runs the wsa tool into a src directory and compiles
     * its output into a classes directory. Either way m_proxywsdlDir and m_proxywsdlSrc are set
     * here, and later steps depend on them.
     */
    private void compileWSDL(AbstractMessages mesg) throws JPubException
    {
        if (modeSoap())
        {
            // For SOAP, sources and classes share one directory: the output directory when given,
            // otherwise tmp.
            if (m_proxywsdlDir==null)
            {
                if (m_dir!=null && !m_dir.equals(""))
                    m_proxywsdlDir = m_dir;
                else m_proxywsdlDir = getDefaultClassDir();
                m_proxywsdlSrc =  m_proxywsdlDir;
    
                File dir = new File(m_proxywsdlSrc);
                if (!dir.exists()) dir.mkdirs();
                dir = new File(m_proxywsdlDir);
                if (!dir.exists()) dir.mkdirs();
            }

            // The WSDL copy goes into a tmp subdirectory of the output directory, or tmp itself
            // without one.
            String wsdlDir = getDefaultClassDir();
            if (m_dir!=null && !m_dir.equals(""))
                wsdlDir = m_dir + File.separator + wsdlDir;
            File wsdlDirFile = new File(wsdlDir);
            if (!wsdlDirFile.exists()) wsdlDirFile.mkdirs();

            String wsdlFileName = null;
            // A location without an http or https scheme is treated as a local file path and
            // copied under its own file name.
            if (!m_wsdlLocation.startsWith("http://") && !m_wsdlLocation.startsWith("https://")) // assume copying file
            {
                File wsdlFile = new File(m_wsdlLocation);
                wsdlFileName= wsdlDir + File.separator + wsdlFile.getName();
                try
                {
                    JarUtil.copyFile(wsdlFile, new File(wsdlFileName));
                }
                catch (IOException ie) {
                    throw new JPubException("Error: Cannot create temporary WSDL file. Please make sure subdirectory \"" + getDefaultClassDir() + "\" can be created under " + m_dir + ". Error encountered: " + ie.getMessage());
                }
    
            }
            else // assume copying URL
            {
                // The saved name is the last path segment of the URL. A path of /svc/a.wsdl gives
                // a.wsdl, and a path ending /svc/ first loses the trailing slash and gives svc.
                String http = "http://";
                if (m_wsdlLocation.startsWith("https://")) http = "https://";
                String site = m_wsdlLocation.substring(http.length());
                String file = "";
                int siteIdx = -1;
                if ((siteIdx=site.indexOf("/")) > -1)
                {
                    file = site.substring(siteIdx);
                }
                try
                {
                    URL url = new URL(m_wsdlLocation);
                    InputStream istr;
                    if (m_httpProxyHost!=null) {                    
                        // These system properties are process-wide, so the HTTP proxy stays in
                        // effect for later URL connections in this process.
                        System.setProperty("http.proxySet", "true");
                        System.setProperty("http.proxyHost", m_httpProxyHost);
                        System.setProperty("http.proxyPort", m_httpProxyPort);
                    }
                    istr = url.openStream();
                    String fileName = file;
                    if (fileName.charAt(0) == '/') fileName = fileName.substring(1);
                    if (fileName.charAt(fileName.length()-1) == '/') fileName = fileName.substring(0,fileName.length()-1);
                    if (fileName.indexOf("/")>-1) fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                    wsdlFileName = wsdlDir + File.separator + fileName;
                    java.io.FileOutputStream ostr = new java.io.FileOutputStream(new File(wsdlFileName));
                    byte[] buffer = new byte[FILE_BUFFER_SIZE];
                    int bufCount = 0;
                    // Copies the download in blocks of FILE_BUFFER_SIZE bytes until read reports
                    // no more data.
                    while ((bufCount = istr.read(buffer)) > 0)
                    {
                        ostr.write(buffer,0,bufCount);
                    }
                    istr.close();
                    ostr.close();
                } catch (Throwable thr) {
                    throw new JPubException("Error: Cannot download " + m_wsdlLocation + ". Make sure " + m_dbwsa +  " present in the classpath and correct -httpproxy is specified. Alternative please download that wsdl file manually. Error encountered: " + thr.getMessage());
                }
            }
            InputStream confStream = null;
            try // build up configuration info
            {
                // The configuration names the WSDL work directory, the proxy output directory and
                // the local WSDL copy, asks for sources to be kept, and adds the HTTP proxy only
                // when one was given.
                String configStringXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<web-service>\n" +
                        "  <wsdl-gen>\n" +
                        "    <wsdl-dir>" + wsdlDir + "</wsdl-dir>\n" +
                        "  </wsdl-gen>\n" +
                        "  <proxy-gen>\n" +
                        "    <proxy-dir>" + m_proxywsdlDir + "</proxy-dir>\n" +
                        "    <wsdl-location>" + wsdlFileName + "</wsdl-location>\n" +
                        "    <option name=\"include-source\">true</option>\n" +
                        (m_httpProxy==null?"":("    <http-proxy>" + m_httpProxy + "</http-proxy>\n")) +
                        "  </proxy-gen>\n" +
                        "</web-service>\n";
                confStream = new ByteArrayInputStream(configStringXML.getBytes());
            } catch (Exception e) { 
                mesg.handleException(e); 
            }

            try {
                // call oracle.j2ee.ws.tools.WsAssmProxyGenerator via reflection
                Class proxyGenClass = Class.forName("oracle.j2ee.ws.tools.WsAssmProxyGenerator");
                Class domParserClass = Class.forName("oracle.xml.parser.v2.DOMParser");

                Object domParser = domParserClass.newInstance();
                Method domParse = domParserClass.getMethod("parse",new Class[] { InputStream.class });
                domParse.invoke(domParser,new Object[] { confStream });

                Method getDocument = domParserClass.getMethod("getDocument",new Class[] {});
                Object dom = getDocument.invoke(domParser,new Object[] {});

                Constructor newProxyGen = proxyGenClass.getConstructor(new Class[] { Class.forName("oracle.xml.parser.v2.XMLDocument") });
                Object proxyGen = newProxyGen.newInstance(new Object[] { dom });

                Method clientGenerate = proxyGenClass.getMethod("clientGenerate",new Class[] { });
                clientGenerate.invoke(proxyGen,new Object[] { });
            }
            catch (Exception e) {
                throw new JPubException("Error processing WSDL file. Possible reasons: missing " + m_dbwsa + " in CLASSPATH; missing Java compiler path in PATH.");
            }
        }
        else // not soap
        {
            String configFile = (m_dir!=null && m_dir.length()!=0 ? (m_dir + File.separator) : "") + "proxy-config.xml";

            // JAX-RPC splits the work area into src and classes subdirectories: output directory
            // out gives out/src and out/classes, and no output directory gives tmp/src and
            // tmp/classes.
            if (m_proxywsdlDir==null)
            {
                if (m_dir!=null && !m_dir.equals(""))
                    m_proxywsdlDir = m_dir;
                else m_proxywsdlDir = getDefaultClassDir();
                m_proxywsdlSrc =  m_proxywsdlDir + File.separator + "src";
                m_proxywsdlDir =  m_proxywsdlDir + File.separator + "classes";
    
                File dir = new File(m_proxywsdlSrc);
                if (!dir.exists()) dir.mkdirs();
                if (!m_proxywsdlDir.equals(m_proxywsdlSrc))
                {
                    dir = new File(m_proxywsdlDir);
                    if (!dir.exists()) dir.mkdirs();
                }
            }
    
            String[] wsaArgs = null;
            Vector wsaArgsV = new Vector();
            String wsaCmd = "java -jar $ORACLE_HOME/webservices/lib/wsa.jar";
            wsaArgsV.addElement("-genProxy");
            wsaArgsV.addElement("-wsdl");
            wsaArgsV.addElement(m_wsdlLocation);
            wsaArgsV.addElement("-output");
            wsaArgsV.addElement(m_proxywsdlSrc);
            wsaArgsV.addElement("-packageName");
            wsaArgsV.addElement(m_package);
            wsaArgsV.addElement("-unwrapParameters");
            wsaArgsV.addElement("true");
            if (m_httpProxy!=null)
            {
                wsaArgsV.addElement("-httpProxyHost");
                wsaArgsV.addElement(m_httpProxyHost);
                wsaArgsV.addElement("-httpProxyPort");
                wsaArgsV.addElement(m_httpProxyPort);
            }
    
            wsaArgs = new String[wsaArgsV.size()];
            for (int i=0; i<wsaArgsV.size(); i++)
            {
                wsaArgs[i] = (String)wsaArgsV.elementAt(i);
                wsaCmd += " " + wsaArgs[i];
            }
            try
            {
                Class compileTool = Class.forName("oracle.j2ee.ws.tools.wsa.Main");
                // mainNoSystemExit is called by reflection with the argument array, so the tool
                // runs inside this process.
                Method wsaMain = compileTool.getMethod("mainNoSystemExit",new Class[] { new String[0].getClass() });
                wsaMain.invoke(null,new Object[] { wsaArgs });
            }
            catch (Exception e)
            {
                throw new JPubException("Error processing WSDL file. Possible reasons: missing " + m_dbwsa + " in CLASSPATH; missing Java compiler path in PATH.");
            }
    
            String javacCmd = "";
            String javacCmdRuntime = "";
            File proxywsdlSrcDir = new File(m_proxywsdlSrc);
            String proxywsdlSrcPath = proxywsdlSrcDir.getPath();
            boolean javacCmdRuntimeAny = false;
    
            // Sources are split by a runtime directory in their path relative to the source root;
            // paths are relative because runJavac runs javac inside that root. For example,
            // genproxy/runtime/X.java goes to the runtime list, which is compiled only with the
            // compileall option.
            File[] javaFiles = Util.listFiles(m_proxywsdlSrc);
            for (int i=0; i<javaFiles.length; i++)
            {
                String relPath = javaFiles[i].getPath();
                if (relPath.startsWith(proxywsdlSrcPath + File.separator))
                    relPath = relPath.substring(proxywsdlSrcPath.length()+1);
                if (relPath.indexOf(File.separator + "runtime" + File.separator)>-1)
                {
                    javacCmdRuntime += " " + relPath;
                    javacCmdRuntimeAny = true;
                }
                else
                {
                    javacCmd += " " + relPath;
                }
            }
    
            // No source files means the tool produced no client, even if it returned normally.
            if (javaFiles.length<=0) // wsa returned "successfully"
            {
                throw new JPubException("no webservice client generated");
            }
    
            // The main client is compiled first; the runtime sources follow in a second javac run
            // whose classpath includes the classes written by the first.
            runJavac(m_proxywsdlDir,javacCmd,proxywsdlSrcPath);        
            if (m_compileAll && javacCmdRuntimeAny)
                runJavac(m_proxywsdlDir,javacCmdRuntime,proxywsdlSrcPath);        
        }
    }

    /**
     * Compiles the sources javacCmd (each after a blank) into outDir, running javac in dir.
     * Runtime.exec with an environment array gives javac only this CLASSPATH variable. It holds
     * the current classpath, its entries made absolute since javac runs in dir, plus the output
     * directory, so a later javac run can see classes from an earlier one.
     * Any text on javac's standard error counts as failure. Both outputs are then printed, and
     * nothing is thrown.
     */
    private void runJavac(String outDir, String javacCmd, String dir)
    {
        String javacD = new File(outDir).getAbsolutePath();
        String javacOut = "", javacErr = "";
        try {
            String classPath = "";
            // Each entry is made absolute and followed by a separator, so the output directory
            // ends the list: entries a.jar and lib with output /w/classes give a.jar's absolute
            // path, lib's, then /w/classes.
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
                classPath += new File(entry).getAbsolutePath() + File.pathSeparator;
            Process proc = Runtime.getRuntime().exec("javac --release 8 -d " + javacD + javacCmd,new String[] { "CLASSPATH=" + classPath + javacD }, new File(dir));
    
            LineNumberReader procOut = null;
            LineNumberReader procErr = null;
            procOut = new LineNumberReader(new InputStreamReader(proc.getInputStream()));
            procErr = new LineNumberReader(new InputStreamReader(proc.getErrorStream()));
            // javac's messages go to standard error; read before waiting, so that a full pipe
            // cannot stop javac.
            String aLine;
            while ((aLine = procErr.readLine()) != null) javacErr += aLine + "\n";
            while ((aLine = procOut.readLine()) != null) javacOut += aLine + "\n";
            proc.waitFor();
            if (javacErr.length()>0) 
                throw new Exception("Error compiling generated client proxy");
        } catch (Exception e) { m_mesg.printError(javacErr); m_mesg.printError(javacOut); }
    }

    /**
     * Reads the proxy option list into m_mode and related fields. Mode, suffix, main ranges,
     * tabfun and deterministic are reset first, while other flags keep their field values. Single
     * words are keywords, suffix(x) and main(...) take arguments, and anything else is warned
     * about. Defaults are then filled in: a WSDL forces JAX-RPC, web service modes force single
     * instance classes, and plain mode gets instance and single unless told otherwise.
     */
    private void parseOptions()
    {
        m_mode = MODE_DEFAULT;
        generatedSuffix = "JPub"; // a suffix of an earlier run does not carry over
        m_main = new int[] { 0, 1 };
        m_tabfun = false;
        m_deterministic = false;
        String[][] opts = parseList(m_proxyOptions);
        for (int i = 0; i < opts.length; i++)
        {
            if (opts[i].length==1)
            {
                // Mode keywords OR their bits into m_mode. soap clears the JAX-RPC bit, but a
                // later jaxrpc keyword sets it again, giving both bits.
                if (opts[i][0].equalsIgnoreCase("static")) m_mode |= MODE_STATIC;
                else if (opts[i][0].equalsIgnoreCase("static-single") || opts[i][0].equalsIgnoreCase("single")) m_mode |= MODE_SINGLE;
                else if (opts[i][0].equalsIgnoreCase("static-multiple") || opts[i][0].equalsIgnoreCase("multiple")) m_mode |= MODE_MULTIPLE;
                else if (opts[i][0].equalsIgnoreCase("instance")) m_mode |= MODE_INSTANCE;
                else if (opts[i][0].equalsIgnoreCase("jaxrpc") || opts[i][0].equalsIgnoreCase("jax-rpc")) m_mode |= MODE_JAXRPC;
                else if (opts[i][0].equalsIgnoreCase("soap") || opts[i][0].equalsIgnoreCase("oraclesoap") || opts[i][0].equalsIgnoreCase("oracle-soap"))
                {
                    m_mode |= MODE_SOAP;
                    m_mode &= ~MODE_JAXRPC;
                }
                else if (opts[i][0].equalsIgnoreCase("tabfun") || opts[i][0].equalsIgnoreCase("tab_fun") ||
                                opts[i][0].equalsIgnoreCase("tablefunctions") || opts[i][0].equalsIgnoreCase("table_functions"))
                                m_tabfun = true;
                else if (opts[i][0].equalsIgnoreCase("deterministic")) m_deterministic = true;
                else if (opts[i][0].equalsIgnoreCase("declaredonly") || opts[i][0].equalsIgnoreCase("declared_only")) m_declaredOnly = true;
                else if (opts[i][0].equalsIgnoreCase("allmethods") || opts[i][0].equalsIgnoreCase("all_methods")) m_declaredOnly = false;
                else if (opts[i][0].equalsIgnoreCase("noproxy") || opts[i][0].equalsIgnoreCase("no_proxy")) m_noproxy = true;
                else if (opts[i][0].equalsIgnoreCase("noload") || opts[i][0].equalsIgnoreCase("no_load")) m_noload = true;
                else if (opts[i][0].equalsIgnoreCase("arrayin") || opts[i][0].equalsIgnoreCase("array_in")) m_array = ARRAY_IN;
                else if (opts[i][0].equalsIgnoreCase("arrayout") || opts[i][0].equalsIgnoreCase("array_out")) m_array = ARRAY_OUT;
                else if (opts[i][0].equalsIgnoreCase("arrayinout") || opts[i][0].equalsIgnoreCase("array_inout")) m_array = ARRAY_INOUT;
                else if (opts[i][0].equalsIgnoreCase("arrayall") || opts[i][0].equalsIgnoreCase("array_all")) m_array = ARRAY_ALL;
                else if (opts[i][0].equalsIgnoreCase("genjavaclient") || opts[i][0].equalsIgnoreCase("gen_java_client")) m_genJavaClient = true;
                else if (opts[i][0].equalsIgnoreCase("overwrite")) m_overwrite = true;
                else if (opts[i][0].equalsIgnoreCase("compileall")) m_compileAll = true;
                else if (opts[i][0].toLowerCase().startsWith("port:")) m_wsdlPortName = opts[i][0].substring("port:".length());
                else m_mesg.printError("WARNING: Unrecognized setting in -proxyopts: " + opts[i][0]);
            }
            else if (opts[i][0].equalsIgnoreCase("suffix") && opts[i].length == 2)
                generatedSuffix = opts[i][1];
            else if (opts[i][0].startsWith("main"))
            {
                // Each argument is a number or range, and the results are merged in order of first
                // appearance without duplicates. main(3-5,-2,250-) gives 3,4,5, then 0,1,2, then
                // 250 to 255; a reversed range such as 5-3 is swapped, values stop below
                // MAX_NUM_PLSQL_PARAMETERS, and a bad number is warned about and skipped. A bare
                // main, with no parentheses, lands in the keyword branch and is warned about.
                Vector v = new Vector();
                for (int j = 1; j < opts[i].length; j++) {
                    int pos = opts[i][j].indexOf("-");
                    String startStr, endStr;
                    if (pos<0)
                    {
                        startStr = opts[i][j];
                        endStr = opts[i][j];
                    }
                    else if (pos==0) {
                        startStr = "0";
                        endStr = opts[i][j].substring(1);
                    } else if (pos==opts[i][j].length()-1) {
                        startStr = opts[i][j].substring(0,pos);
                        endStr = "255";
                    } else {
                        startStr = opts[i][j].substring(0,pos);
                        endStr = opts[i][j].substring(pos+1);
                    }
                    try {
                        int start = Integer.parseInt(startStr);
                        int end = Integer.parseInt(endStr);
                        if (end < start) { int tmp = start; start = end; end = tmp; }
                        for (int k=start; k<=end && k<MAX_NUM_PLSQL_PARAMETERS; k++)
                        {
                            Integer kI = new Integer(k);
                            if (!v.contains(kI)) v.addElement(kI);
                        }
                    } catch (Exception exn) { m_mesg.printError("WARNING: Invalid line range: " + opts[i][j]); }
                }
                m_main = new int[v.size()];
                for (int j=0; j<v.size(); j++)
                    m_main[j] = ((Integer)v.elementAt(j)).intValue();
            }
            else
            {
        // The unrecognized entry is rebuilt for the warning: x with suboptions a and b is shown as
        // x(a,b).
        String o = opts[i][0];
        if (opts[i].length > 1)
        {
            o += "(";
            for (int j = 1; j < opts[i].length; j++)
            {
                o += opts[i][j];
                if (j < opts[i].length - 1) o += ",";
            }
            o += ")";
                }
        m_mesg.printError("WARNING: Unrecognized setting in -proxyopts: " + o);
            }
        }
        if (!modeSoap() && !modeJaxrpc() && m_wsdlLocation!=null)
            m_mode |= MODE_JAXRPC; // if a WSDL was given, use JAX-RPC by default

        // Plain mode defaults to instance classes unless static or instance was given. The web
        // service modes always use a single instance class, whatever the options said.
        if (!modeSoap() && !modeJaxrpc())
        {
            if (!modeStatic() && !modeInstance())
                m_mode |= MODE_INSTANCE; // have instances by default
        }
        else
        {
            m_mode |= MODE_SINGLE;
            m_mode |= MODE_INSTANCE;
            m_mode &= ~MODE_MULTIPLE;
            m_mode &= ~MODE_STATIC;            
        }

        // For example, instance alone becomes instance and single, while static alone stays static
        // with no single bit.
        if (modeInstance() && !modeMultiple() && !modeSingle())
            m_mode |= MODE_SINGLE; // have single classes by default
    }

    /**
     * Both getClientTransport and setEndpoint must be declared on the class itself; inherited
     * methods are not seen by getDeclaredMethods.
     */
    private boolean isJaxrpcEndpoint(SClass sc)
    {
        boolean hasClientTransport = false, hasSetEndpoint = false;
        SMethod[] methods = sc.getDeclaredMethods();
        for (int ii=0; ii<methods.length; ii++)
        {
            if (methods[ii].getName().equals("getClientTransport"))
                hasClientTransport = true;
            else if (methods[ii].getName().equals("setEndpoint"))
                hasSetEndpoint = true;
            
        }
        return hasClientTransport && hasSetEndpoint;
    }

    boolean modeStatic()
    {
        // Each mode query tests one bit of m_mode as set by parseOptions.
        return (m_mode & MODE_STATIC) > 0;
    }

    boolean modeSingle()
    {
        return (m_mode & MODE_SINGLE) > 0;
    }

    boolean modeMultiple()
    {
        return (m_mode & MODE_MULTIPLE) > 0;
    }

    boolean modeInstance()
    {
        return (m_mode & MODE_INSTANCE) > 0;
    }

    boolean modeJaxrpc()
    {
        return (m_mode & MODE_JAXRPC) > 0;
    }

    boolean modeSoap()
    {
        return (m_mode & MODE_SOAP) > 0;
    }

    boolean genTabfun()
    {
        return m_tabfun;
    }

    /**
     * Array modes are single bits, and ARRAY_ALL is the union of all three; m_array is set by the
     * last array option, replacing any earlier choice rather than adding to it.
     */
    static final int ARRAY_IN = 1;
    static final int ARRAY_OUT = 2;
    static final int ARRAY_INOUT = 4;
    static final int ARRAY_ALL = 7;
    int m_array = ARRAY_IN;
    boolean m_genJavaClient = false;
    boolean m_overwrite = false;
    boolean m_compileAll = false;
    String m_wsdlPortName;

    int arrayMode()
    {
        return m_array;
    }
    boolean arrayIn()
    {
        return (m_array & ARRAY_IN) > 0;
    }

    boolean arrayOut()
    {
        return (m_array & ARRAY_OUT) > 0;
    }

    boolean arrayInout()
    {
        return (m_array & ARRAY_INOUT) > 0;
    }

    boolean arrayAll()
    {
        // True only when all three bits are set, unlike the single-bit tests around it.
        return (m_array & ARRAY_ALL) == ARRAY_ALL;
    }


    boolean arrayIn(int arrayMode)
    {
        return (arrayMode & ARRAY_IN) > 0;
    }

    boolean arrayInout(int arrayMode)
    {
        return (arrayMode & ARRAY_INOUT) > 0;
    }

    boolean arrayOut(int arrayMode)
    {
        return (arrayMode & ARRAY_OUT) > 0;
    }

    /**
     * Gives the name ending for a single array mode; any other value, ARRAY_ALL included, gets no
     * ending.
     */
    String arrayPostfix(int arrayMode)
    {
        switch (arrayMode)
        {
            case ARRAY_IN : return "";
            case ARRAY_OUT : return "_o";
            case ARRAY_INOUT : return "_io";
            default : return "";
        }
    }

    /**
     * A holder parameter is always IN OUT; an array parameter takes OUT or IN OUT from a single
     * array mode, and everything else gets an empty string.
     */
    String arrayPLSQL(int arrayMode,boolean isArray,boolean isHolder)
    {
        if (isHolder)
            return "IN OUT";
        else if (isArray && arrayMode==ARRAY_OUT)
            return "OUT ";    
        else if (isArray && arrayMode==ARRAY_INOUT)
            return "IN OUT ";    
        else return "";
    }

    public boolean genJavaClient()
    {
        return m_genJavaClient;
    }

    /**
     * Bits of m_mode; MODE_DEFAULT is the empty set that parseOptions starts from.
     */
    private static final int MODE_STATIC = 0x01;
    private static final int MODE_SINGLE = 0x02;
    private static final int MODE_MULTIPLE = 0x04;
    private static final int MODE_INSTANCE = 0x08;
    private static final int MODE_JAXRPC = 0x10;
    private static final int MODE_SOAP = 0x20;
    private static final int MODE_DEFAULT = 0x00;

    private int m_mode = MODE_DEFAULT;
    private boolean m_deterministic;
    private boolean m_tabfun = false;
    /**
     * Numbers parsed from the main(...) option, in order of first appearance; the default is 0 and
     * 1.
     */
    private int[] m_main;


    private String m_javaClasses;
    private String m_proxyClasses;
    private String m_proxyClassesAtServer;
    private String m_wsdlLocation;
    private String m_httpProxy;
    private String m_httpProxyHost;
    private String m_httpProxyPort;
    private String m_proxyOptions;
    private String m_dir;
    private String m_user;
    private String m_password;
    private String m_url;
    private String m_sysuser;
    private String m_syspassword;
    private String m_proxywsdlDir;
    private String m_proxywsdlSrc;
    private String m_package;
    private String m_plsqlFile;


    /**
     * Splits an option list at commas and semicolons, keeping parenthesised suboptions with their
     * key; empty or null input gives an empty array. a.jar(p.A,q.*),B gives the rows a.jar,p.A,q.*
     * and B. An unclosed parenthesis gathers every remaining token, so a(b,c gives a,b,c.
     */
    private String[][] parseList(String list)
    {
        if (list == null || list.trim().equals("")) return new String[0][];
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(list, ",;");
        while (st.hasMoreTokens()) {
            String tok = st.nextToken().trim();
            int pos = tok.indexOf("(");
            if (pos < 0) { v.addElement(new String[] {tok}); continue; } // no suboptions
            String key = tok.substring(0, pos).trim();
            tok = tok.substring(pos+1).trim();
            Vector w = new Vector();
            w.addElement(key);
            if (tok.endsWith(")"))
                w.addElement(tok.substring(0, tok.length()-1));
            else
            {
                w.addElement(tok);
                while (st.hasMoreTokens()) {
                    tok = st.nextToken().trim();
                    if (tok.endsWith(")")) break;
                    w.addElement(tok);
                }
                if (tok.endsWith(")"))
                    w.addElement(tok.substring(0, tok.length() - 1));
            }
            String[] sary = new String[w.size()];
            w.copyInto(sary);
            v.addElement(sary);
        }
        String[][] sl = new String[v.size()][];
        v.copyInto(sl);
        return sl;
    }

    private boolean canCallNativeJava(Connection conn)
    {
        // Only tests that a connection exists; it runs no query against the database.
        return conn!=null;
    }

    private boolean canReflectServerClasses(Connection conn)
    {
        // Only tests that a connection exists; it runs no query against the database.
        return conn!=null;
    }

    String getEndpoint()
    {
        return m_endpoint;
    }

    String getEndpointHost()
    {
        return m_endpointHost;
    }

    String getEndpointPort()
    {
        return m_endpointPort;
    }

    String getHttpProxy()
    {
        return m_httpProxy;
    }

    String getUser()
    {
        return m_user;
    }

    String getPassword()
    {
        return m_password;
    }

    Options getOptions()
    {
        return m_options;
    }

    public String getWsdlClasses()
    {
        // The class directory of the compiled WSDL client, null until compileWSDL has set it.
        return m_proxywsdlDir;
    }

    public String getWsdlLocation()
    {
        return m_wsdlLocation;
    }

    public String getProxyClasses()
    {
        return m_proxyClasses;
    }

    private boolean m_declaredOnly = true;
    private boolean m_loadUser = false, m_loadSys = false, m_noload = false, m_loadError;
    private boolean m_noproxy = false;
    private String m_endpoint, m_endpointHost, m_endpointPort;
    private Options m_options;
    private AbstractMessages m_mesg;
    private WriteFile m_writer;
    private String m_plsqlDropperFile, m_plsqlWrapperFile, m_plsqlWrapperPackage, m_plsqlGrantFile;
    private Connection m_sysConn;

    /**
     * Returns a cached SYSDBA connection, reconnecting when it is missing or closed, with the SYS
     * credentials over the same JDBC URL. When connecting fails the stored field is returned as it
     * is, so callers may get null; noWarning suppresses the printed hint.
     */
    private Connection getSysConn(boolean noWarning) throws SQLException
    {
        if (m_sysConn==null || m_sysConn.isClosed())
        {
            try {
                Properties prop = new Properties();
                if (m_sysuser != null)
                    prop.put("user",m_sysuser);
                if (m_syspassword != null)
                    prop.put("password",m_syspassword);
                prop.put("internal_logon","sysdba");
                m_sysConn = DriverManager.getConnection(m_url,prop);
            } catch (SQLException e) {
                if (!noWarning)
                    System.out.println("Error connecting as SYSDBA. Please load the file in question manually. For automatic loading into remote databases or through thin drivers, please set up the password file for remote SYS connection according to Oracle JDBC Developer's Guide.");
            }
        }
        return m_sysConn;
    }

    /**
     * Grants the user accessDeclaredMembers so reflection inside the database can see declared
     * members. Every failure is swallowed, and reflection simply runs without the grant.
     */
    private void grantAccessDeclaredMembers()
    {
        Statement permStmt = null;
        try {
            String accessDeclaredMembers = "begin dbms_java.grant_permission('" + m_user.toUpperCase() + "', 'SYS:java.lang.RuntimePermission', 'accessDeclaredMembers', '' ); end;";
            permStmt = getSysConn(true).createStatement();
            permStmt.execute(accessDeclaredMembers);
            getSysConn(false).commit();
        } catch (Exception e) { } finally {
            try { if (permStmt!=null) permStmt.close(); } catch (Exception e) {}
        }
    }

    /**
     * Takes back the permission granted by grantAccessDeclaredMembers, with the same swallowing of
     * failures.
     */
    private void revokeAccessDeclaredMembers()
    {
        Statement permStmt = null;
        try {
            permStmt = getSysConn(true).createStatement();
            permStmt.execute("begin dbms_java.revoke_permission('" + m_user.toUpperCase() + "', 'SYS:java.lang.RuntimePermission', 'accessDeclaredMembers', '' ); end;");
            getSysConn(false).commit();
        } catch (Exception e) { } finally {
            try { if (permStmt!=null) permStmt.close(); } catch (Exception e) {}
        }
    }

    private void warnReflect2(Exception reflecte)
    {
        // The note is printed at most once per instance, however many REFLECT2 calls fail.
        if (!m_reflect2Warned) {
            m_reflect2Warned = true;
            System.out.println("Note: Oracle Databases 10g Release 2 or later is recommended for publishing server-side Java.");
        }
    }

    public static String getDefaultClassDir()
    {
        return "tmp";
    }

    /**
     * Class path built from Options.getD, or tmp when that is empty, plus a classes subdirectory:
     * out gives out/classes.
     */
    public static String getClasspath() {
        String path = Options.getD();
        if (path==null || path.equals(""))
            path = getDefaultClassDir();
        path += File.separator + "classes";
        return path;
    }

    public void setDbwsclient(String[] dbwsclient)
    {
        m_dbwsclient = dbwsclient;
    }

    /**
     * Splits a comma list into jar names; StringTokenizer skips empty pieces, so a.jar,,b.jar
     * gives a.jar and b.jar.
     */
    public void setDbwsclient(String dbwsclient)
    {
        ArrayList alist = new ArrayList();
        StringTokenizer stn = new StringTokenizer(dbwsclient,",");
        while (stn.hasMoreTokens()) alist.add(stn.nextToken());
        m_dbwsclient = new String[alist.size()];
        for (int i=0; i<m_dbwsclient.length; i++) {
            m_dbwsclient[i] = (String)alist.get(i);
        }
    }

    /**
     * jpubDir is prepended to each name as is, with no separator added, and each entry is followed
     * by a blank: a directory /lib/ with a.jar and b.jar gives /lib/a.jar /lib/b.jar with a
     * trailing blank. loadjava later splits this string back into separate arguments.
     */
    public String getDbwsclient(String jpubDir)
    {
        String dbwsclient = "";
        for (int i=0; i<m_dbwsclient.length; i++) {
            dbwsclient += jpubDir + m_dbwsclient[i] + " ";
        }
        return dbwsclient;
    }

    public String[] getDbwsclient()
    {
        return m_dbwsclient;
    }

    private boolean m_reflect2Warned = false;
    /**
     * Slash-form class names given to Util.checkDbwsclient in loadProxy, chosen by mode, to decide
     * whether the client runtime must be loaded.
     */
    public static final String JAXRPC_DETECTOR = "javax/xml/rpc/Call";
    public static final String SOAP_DETECTOR = "org/apache/soap/SOAPException";

    /**
     * Named only in error messages and install hints.
     */
    private String m_dbwsa = "dbwsa.jar";
    /**
     * Default client runtime jars, loaded from the library directory when the runtime check fails.
     */
    private String[] m_dbwsclient = {"dbwsclient.jar"};
    
    /**
     * Upper bound, exclusive, for the numbers accepted in main(...) ranges.
     */
    private static final int MAX_NUM_PLSQL_PARAMETERS = 256;
    /**
     * Block size for copying a downloaded WSDL to disk.
     */
    private static final int FILE_BUFFER_SIZE = 1204;

    /**
     * Taken from the reflector; null when no reflector was given, which skips the database-backed
     * generation paths.
     */
    private Connection m_conn;
    private SqlReflector m_reflector;

}
