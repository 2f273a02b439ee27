package oracle.j2ee.ws.db.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.j2ee.ws.db.javarefl.ClassFileConstants;

/* This class contains method for Unzipping file */
public class JarUtil implements ClassFileConstants {

    /**
     * Holds what describeClass read from the last class file. Each read replaces this state, so an
     * instance describes one class at a time.
     */
    private String m_className = null;
    private Vector m_declaredClasses = new Vector();
    private Vector m_declaredClassNames = new Vector();
    private String m_declaringClassName = null;
    private String m_declaringClass = null;
    private boolean m_declaringDirty = false;
    private boolean m_declaredDirty = false;
    private int m_modifiers = 0;

    private String m_class = null; 
    private DataInputStream m_in;

    /**
     * @returns access flags for this class
     */
    public int getModifiers() {
        // The access_flags of the class as read from the class file.
        return m_sclassModifiers;
    }

    /**
     * @returns whatever name appears as this class
     */
    public String getClassName() {
        return m_className;
    }

    /**
     * @returns whatever name appears as most super class (often "java.lang.Object")
     */
    public String getSuperclassName() {
        return m_sclassSuperclass;
    }

    /**
     * @returns all interfaces found for this class
     */
    public String[] getInterfaces() {
        return m_sclassInterfaces;
    }

    /**
     * @returns per method, in class file order, an Object[] of its access flags (Integer), name,
     * descriptor and the classes of its Exceptions attribute (String[])
     */
    public Vector getMethods() {
        return m_methods;
    }

    /**
     * Read the class file
     * @throws SecurityException
     */
    public void describeClass(String cls, InputStream is) throws SecurityException {
        // Every field a read fills is reset first, so nothing from a previously described class
        // carries over into this one.
        m_class = cls;
        m_declaredDirty = true;
        m_declaringDirty = true;
        m_sclassModifiers = 0;
        m_sclassSuperclass = null;
        m_declaringClass = null;
        m_declaredClasses.removeAllElements();
        m_declaredClassNames.removeAllElements();
        m_declaringClassName = null;
        m_className=null;
        m_modifiers=0;
        try {
            m_in = new DataInputStream(is);
            try {
                readClass();
            }
            catch( IOException e) {
                e.printStackTrace();
                // A read failure surfaces as ClassFormatError carrying the class name; the finally
                // below still closes the stream.
                throw new ClassFormatError(m_class); 
            }
            finally {
                try { m_in.close(); } catch( IOException ex) {}
            }
        }
        finally {
            // close if jar file data
            if ( m_classPath != null) {
                try {
                    Class.forName("sun.tools.java.ClassPath").getDeclaredMethod("close").invoke(m_classPath);
                }
                catch( Exception e) {
                }
                m_classPath  = null;
            }
        }
        // Reached only when the read completes; an exception leaves both flags true.
        m_declaredDirty = false;
        m_declaringDirty = false;
    }

    // returns inputstream for class if found on source path
    protected DataInputStream getInputStream( String cls) throws SecurityException {
        // the classPath object uses system dependent file names
        String filename = "/" + cls.replace('.', '/') + ".class";
        InputStream is = null;
        try {
            // try resource in jar file, find from current jar file so we dont get strays
            is = m_resolvingClass.getResourceAsStream(filename);
            // if not found there, try file system
        } catch (SecurityException e) {
        } catch (IllegalArgumentException  e) {
        }
        if ( is == null) {
            try {
                // The fallback path uses the platform separator, for example "a\b\C.class" on
                // Windows.
                filename = cls.replace('.', File.separatorChar) + ".class";
                if ( m_classPath == null) {
                    try {
                        // Built once over java.class.path and kept in m_classPath for later
                        // lookups.
                        m_classPath = Class.forName("sun.tools.java.ClassPath").getConstructor(new Class [] {String.class}).newInstance(new Object[] {System.getProperty("java.class.path")});
                    }
                    catch( Exception e){
                        // Caught below. That leaves is null, so the method ends with the
                        // SecurityException naming the class.
                        throw new NoClassDefFoundError();
                    }
                }
                Object cf = null;
                try {
                    // public ClassFile getFile(String name) throws java.io.IOException
                    cf = Class.forName("sun.tools.java.ClassPath").getDeclaredMethod("getFile", new Class [] {String.class}).invoke(m_classPath, new Object[] {filename});
                }
                catch( Exception e) {
                    throw new IOException( e.getMessage());
                }
                if ( cf != null) {
                    try {
                        is = (InputStream) Class.forName("sun.tools.java.ClassFile").getDeclaredMethod("getInputStream").invoke(cf);
                    }
                    catch( Exception e) {
                        throw new IOException( e.getMessage());
                    }
                }
            }
            catch( IOException e) {
                // Reflection and I/O failures in the fallback reach the caller as
                // SecurityException with the original message.
                throw new SecurityException( e.getMessage());
            } 
            catch ( NoClassDefFoundError  e) {
            }
        }
        if ( is == null) {
            throw new SecurityException("unable to load bytecode for " + cls);
        }
        return new DataInputStream(is);
    }

    // reads the class file from is and leaves closing it and any read error to the caller
    public void readClass(InputStream is) throws IOException {
        m_in = new DataInputStream(is);
        readClass();
    }

    // bytecode interpreter
    public void readClass() throws IOException {
        // interpret class file
        m_in.skipBytes(8);
        int count = u2(); // strings in m_cpStrings, tags in cpTags
        m_cpStrings = new String[count];
        m_cpClassNames = new int[count];
        // Constant pool slots run from 1 to count-1, and slot 0 stays empty. cp_info returns the
        // next slot and skips one extra after a Long or Double, so a Long at slot 5 puts the next
        // entry at slot 7.
        for(int i = 1; i < count; i = cp_info(i)); // LONG needs a space
        m_sclassModifiers = u2();
        int ndx = u2(); // fetch this class
        m_className = className(ndx).replace('/','.');
        ndx = u2(); // fetch super class class
        m_sclassSuperclass = ndx == 0 ? null : className(ndx).replace('/','.'); // none for Object, module-info
        count = u2();
        Vector interfaces = new Vector();
        for (int i=0;i<count;i++) {
            ndx = u2(); // fetch interface class
            interfaces.addElement(className(ndx).replace('/','.'));
        }
        m_sclassInterfaces = new String[interfaces.size()];
        interfaces.copyInto(m_sclassInterfaces);
        count = u2();
        for (int i=0;i<count;i++) { field_info(); }
        count = u2();
        m_methods = new Vector();
        for (int i=0;i<count;i++) { method_info(); }
        count = u2();
        // 1 = class level attribute
        for (int i=0;i<count;i++) { attribute_info(1); }
    }

    private String[] m_cpStrings = null; // name ref in cp
    private int[] m_cpClassNames = null; // class name forString ref

    private int m_sclassModifiers;
    private String m_sclassSuperclass;
    private String[] m_sclassInterfaces;

    public int cp_info(int ndx) throws IOException {
        int tag = u1();
        switch( tag) {
            case CONSTANT_Fieldref: case CONSTANT_Methodref: case CONSTANT_InterfaceMethodref: case CONSTANT_NameAndType:
                m_in.skipBytes(4);
                break;
            case CONSTANT_Class:
                m_cpClassNames[ndx] = u2();
                break;
            case CONSTANT_String:
            case CONSTANT_MethodType: case CONSTANT_Module: case CONSTANT_Package:
                m_in.skipBytes(2);
                break;
            case CONSTANT_Integer: case CONSTANT_Float:
            case CONSTANT_Dynamic: case CONSTANT_InvokeDynamic:
                m_in.skipBytes(4);
                break;
            case CONSTANT_MethodHandle:
                m_in.skipBytes(3);
                break;
            case CONSTANT_Long: case CONSTANT_Double:
                m_in.skipBytes(8);
                ndx++; // plus a slot for it...
                break;
            case CONSTANT_Utf8:
                // create a string !
                m_cpStrings[ndx] = m_in.readUTF();
                break;
            default:
                throw new IllegalArgumentException("tag " + tag + " at ndx " + ndx);
        }
        // Each case must consume exactly the bytes of its entry, or every later tag is read from
        // the wrong offset. An unknown tag throws IllegalArgumentException, which is not an
        // IOException and so leaves describeClass unchanged.
        return ndx + 1;
    }

    // return string form of name
    public String className(int ndx) {
        // A slot that is not a CONSTANT_Class holds 0 in m_cpClassNames, and slot 0 of m_cpStrings
        // is never filled, so such an index, including 0, yields null.
        return m_cpStrings[m_cpClassNames[ndx]];
    }

    // return all class names found in index; names are still in JVM
    // form: 'java/lang/String' etc.
    public String[] cpClassNames() {
        Vector namesV = new Vector();
        for (int i=0; i<m_cpClassNames.length; i++){
            // Relies on className returning null for every slot that is not a class entry.
            if ( className(i) != null) {
                namesV.addElement(className(i));
            }
        }
        String[] names = new String[namesV.size()];
        for (int i=0; i<names.length; i++) {
            names[i] = (String)namesV.elementAt(i);
        }

        return names;
    }

    // field_info := access flags next
    public void field_info() throws IOException
        {
            // Skips access_flags, name_index and descriptor_index, two bytes each.
            m_in.skipBytes(6);
            int count = u2();
            // 2 = field level attribute
            for(int i = 0; i < count; i++) { attribute_info(2); }
        }

    private Vector m_methodExceptions;
    private Vector m_methods;

    // method_info := access flags next
    public void method_info() throws IOException {
        // Reads access_flags, name_index and descriptor_index.
        Integer mods = Integer.valueOf(u2());
        String name = m_cpStrings[u2()];
        String descriptor = m_cpStrings[u2()];
        // Reset for each method so the Exceptions attribute collects only this method's classes.
        m_methodExceptions = new Vector();
        int count = u2();
        // 3 = method level attribute
        for(int i = 0; i < count; i++) { attribute_info(3); }
        String[] exceptions = new String[m_methodExceptions.size()];
        m_methodExceptions.copyInto(exceptions);
        m_methods.addElement(new Object[] {mods, name, descriptor, exceptions});
    }

    // return name of attribute (discarding length) -- if we need more
    // we will have to define/subclass these :0
    public String attribute_info(int attributeType)
        throws IOException {
        int ndx = u2(); // name of attribute
        // The length is used only to skip attributes not parsed below. The two parsed kinds
        // consume their bytes field by field: InnerClasses takes 2 plus 8 per entry, and
        // Exceptions takes 2 plus 2 per class.
        int length = u4(); // don't care yet !
        // maintain inner class info from class attrs
        if ( attributeType == 1 && m_cpStrings[ndx].equals("InnerClasses")) {
            // inner class
            int count = u2(); // strings in m_cpStrings, tags in cpTags
            for ( int i=0; i<count; i++){
                // four constants: [inner][outer][name][modifiersflags]
                int innerClassNdx = u2();
                int outerClassNdx = u2();
                u2();  // we already have that from this attribute
                int mods = u2();
                // Names are dotted, as m_className is; an index of 0 gives null, which the checks
                // below allow for.
                String innerClass = innerClassNdx == 0 ? null : className(innerClassNdx).replace('/','.');
                String outerClass = outerClassNdx == 0 ? null : className(outerClassNdx).replace('/','.');
                if ( innerClass != null && innerClass.equals(m_className)) {
                    // if "this class" falls in inner class set,
                    // external class is our parent
                    m_declaringClassName = outerClass;
                    // ORing in these flags will align the exported
                    // modifer set with the reflection flags
                    m_modifiers |=  mods;
                }
                else if ( outerClass != null && outerClass.equals(m_className)) {
                    // if "this class" appears outer class side of inner
                    // class set all of this class' declared inner classes
                    // this will produce repeated names as these counts
                    // method, field, and sclass levels
                    m_declaredClassNames.addElement(innerClass);
                }
            }
        }
        else if ( attributeType == 3 && m_cpStrings[ndx].equals("Exceptions")) {
            // method exceptions
            // place exceptions in method list
            int numOfExceptions = u2();
            for (int i = 0; i < numOfExceptions; i++) {
                int classNdx = u2();
                // Index 0 names no class and is passed over.
                if ( classNdx != 0) {
                    m_methodExceptions.addElement(className(classNdx).replace('/', '.'));
                }
            }
        }
        else {
            // Skipping by the declared length keeps the stream aligned past attributes this reader
            // does not parse.
            m_in.skipBytes(length);
        }
        return m_cpStrings[ndx];
    }

    // u4-1 data are flattened into single vals
    public int u4() throws IOException
        {
            return m_in.readInt();
        }

    public int u2() throws IOException
        {
            return m_in.readUnsignedShort();
        }

    public int u1() throws IOException
        {
            return m_in.readUnsignedByte();
        }


    /**
     * Created on first use by getInputStream and closed by describeClass.
     */
    private Object m_classPath = null;

    /* Load the seed entries and walk the dependency tree and populate the classes vector */
    private static void addSeed(Vector seed, Vector classesV, Hashtable classesResources, File classDir) throws IOException{
        for(int i = 0; i < seed.size(); i++) {
            String item = (String)seed.elementAt(i);
            // An item that is not a jar is taken as a class name and mapped to "seed".
            if(!item.endsWith(".jar")) {
                // this is a seed class being added
                item = item.replace('.', '/');
                classesV.addElement(item);
                classesResources.put(item, "seed");
            }
            else if(item.endsWith(".jar")) {
                // the jar file being added, now extract the jar file to work folder
                extract(new File(item), classDir);
                // The class list is read from the jar itself after its contents are extracted to
                // classDir. Each entry maps to the jar path, so "com/x/A.class" becomes the key
                // "com/x/A".
                JarFile seedJar = new JarFile(item);
                Enumeration entries = seedJar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = (JarEntry) entries.nextElement();
                    String entryName = entry.getName(); 
                    if (entryName.endsWith(".class")) {
                        String entryBase = entryName.substring(0,entryName.length() - ".class".length());
                        String classKey = entryBase.replace('.', '/');
                        classesV.addElement(classKey);
                        classesResources.put(classKey, item);
                    }
                }
            }
        }
    }
    
    public static void extract(File jarPath, File destnArea) throws IOException {
        JarFile jar = null;
        FileOutputStream fileOut = null;
        try {
            jar = new JarFile(jarPath);
            String destnPath = destnArea.getCanonicalPath();
            String destnPrefix = destnPath.endsWith(File.separator) ? destnPath : destnPath + File.separator;
            Enumeration entries = jar.entries();
            while(entries.hasMoreElements()) {
                JarEntry entry = (JarEntry)entries.nextElement();
                InputStream entryStream = jar.getInputStream(entry);
                try {
                    boolean isDir = true;
                    //---------------------------------------------
                    // Extract the file name and replace seperaotrs
                    //---------------------------------------------
                    String fname = entry.getName().replace('/', File.separatorChar);
                    File file = new File(destnArea, fname);
                    String filePath = file.getCanonicalPath();
                    // Canonical paths resolve ".." and links, so an entry such as "../x" lands
                    // outside and is refused. Comparing against the path plus a separator keeps a
                    // sibling such as "/out2" from matching the target "/out".
                    if (!filePath.equals(destnPath) && !filePath.startsWith(destnPrefix)) {
                        throw new IOException("Entry is outside of the target directory: " + entry.getName());
                    }
                    //----------------------------------------------------------
                    // Create the parent directory structure if it is missing
                    //----------------------------------------------------------
                    File pFile = file.getParentFile();
                    if( !pFile.exists()) {
                        if( !pFile.mkdirs()) {
                            throw new IOException("Unable to create directory: " + file.getPath());
                        }
                    }
                    //------------------------------------------------------
                    // If the file is not a directory pipe the input stream
                    // to create the file
                    //------------------------------------------------------
                    if( !entry.isDirectory()) {
                        isDir = false;
                    }
                    if( !isDir) {
                        fileOut = new FileOutputStream( file);
                        pipe(entryStream, fileOut);
                        fileOut.close();
                    }
                }
                catch( IOException e) {
                    // A failure on one entry stops the whole extraction; files already written
                    // stay on disk.
                    throw new IOException("JarUtilities.extract()" + " could not extract " + jarPath + " " + e.getMessage());
                }
                finally {
                    if( fileOut != null) {
                        fileOut.close();
                    }
                    if( entryStream != null) {
                        entryStream.close();
                    }
                }
            }
        }
        catch( IOException e) {
            throw new IOException("JarUtilities" + ":extract()" + " could not extract " + jarPath + " " +e.getMessage());
        }
        finally {
            if( jar != null) {
                jar.close();
            }
        }
    }

    /**
     * @param file  File to be put to jar file
     * @param base  base of the jar file entry
     * @param out   JarOutputStream to populate    
     * @param suffix    File suffix
     */    
    public static void putFileToJar(File file, String base,  JarOutputStream out,  
            boolean delete, String suffix)
        throws IOException, FileNotFoundException
    {
        String newBase;
        // An empty base puts the file at the jar root; otherwise names join with '/', so base
        // "com" and file "A.class" give "com/A.class".
        if(base.length() > 0) {
            newBase = base + '/' + file.getName();
        }else {
            newBase = file.getName();
        }   
        // A directory gets no entry of its own; only the files below it are written. A directory
        // is deleted after its children, by which time it should be empty.
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            for(int i = 0; i < files.length; i++) {
                putFileToJar(files[i], newBase, out, delete, suffix);      
            }
            if (delete){
                file.delete();
            }
        }else {
            // A file without the suffix is left out of the jar but is still deleted when delete is
            // true.
            if (suffix!=null && !file.getName().endsWith(suffix)){
                if (delete){
                    file.delete();
                }
                return;
            }
            // putNextEntry closes the previous entry, so entries need no explicit close here.
            out.putNextEntry(new JarEntry(newBase));
            FileInputStream fin = new FileInputStream(file);
            pipe(fin, out);
            fin.close();
            if (delete){
                file.delete();
            }
        }
    }
    /**
     * @param jarFileName  Jar file to be updated
     * @param base  base of the jar file entry
     * @param newEntryFile  File to be put to jar file
     * @throws IOException
     */    
    public static void updateJar(File jarFileName, String base, File newEntryFile)
        throws IOException
    {
        JarEntry je;
        // Joins base and file with File.separator unless base is blank or already ends with it, and
        // entry names take '/' for it, so base "lib" and file "a.jar" give "lib/a.jar".
        if(!base.endsWith(File.separator) && (base.trim().length()!=0)){
            je = new JarEntry((base + File.separator + newEntryFile.getName()).replace(File.separatorChar, '/'));
        }else {
            je = new JarEntry((base + newEntryFile.getName()).replace(File.separatorChar, '/'));
        }
        updateJar(jarFileName, je, newEntryFile);
    }
    
    public static void addJar(File jarFileName, String[] base, File[] newEntryFile)
        throws IOException
    {
        JarEntry[] je = new JarEntry[base.length];
        // base and newEntryFile are parallel arrays, and newEntryFile needs at least base.length
        // elements.
        for(int i=0; i<base.length;i++) {
            if(!base[i].endsWith(File.separator) && (base[i].trim().length()!=0)){
                je[i] = new JarEntry((base[i] + File.separator + newEntryFile[i].getName()).replace(File.separatorChar, '/'));
            }else {
                je[i] = new JarEntry((base[i] + newEntryFile[i].getName()).replace(File.separatorChar, '/'));
            }
        }
        addJar(jarFileName, je, newEntryFile);
    }    
    public static void addJar(File jarFileName, JarEntry[] je, File[] newEntryFile)
        throws IOException
    {
        JarFile     jarFile = null;
        JarOutputStream tempJarOs = null;
        InputStream is = null;
        boolean     jarUpdated = false;
        File tempJarFile = null;
        
        try{
            jarFile = new JarFile(jarFileName.getAbsolutePath());
            // The temporary jar sits next to the original with "_tmp" appended, and any existing
            // file of that name is overwritten.
            tempJarFile = new File( jarFileName.getAbsolutePath() + "_tmp");
            tempJarOs = new JarOutputStream( new FileOutputStream( tempJarFile ) );
            //----------------------------------------
            // Write the new entries first, then copy
            // all of the old Jar entries
            //----------------------------------------
            for(int i=0;i<je.length;i++) {
                is = new FileInputStream(newEntryFile[i]);
                tempJarOs.putNextEntry(je[i]);   
                pipe(is,tempJarOs);
                is.close();
            }        
            Enumeration entries = jarFile.entries();
            while(entries.hasMoreElements()){
                JarEntry entry = (JarEntry)entries.nextElement();
                is = jarFile.getInputStream( entry );
                entry.setCompressedSize(-1); // recompressed here, perhaps to another size
                tempJarOs.putNextEntry(entry);
                pipe(is,tempJarOs);
                is.close();
            }
            jarUpdated=true;
        }catch(Exception e) {
            throw new IOException("Error adding Jar file entries: "+e.getMessage(), e);
        }finally {
            // Clean up
            if (tempJarOs != null)
                tempJarOs.close();
            if (is != null)               
                is.close();
            if (jarFile != null)
                jarFile.close();
            // The jar is replaced only when every entry was copied. The replacement is a delete
            // followed by a rename, so if the rename fails only the "_tmp" file holds the content.
            // When copying failed, the temporary file is removed and the original stays.
            if (jarUpdated) {
                if ( !jarFileName.delete() ) {
                    throw new IOException("could not delete old jar file");
                }
                if ( !tempJarFile.renameTo(jarFileName)) {
                    throw new IOException ("could not rename temporary file");
                }
            } else if (tempJarFile != null) {
                tempJarFile.delete();
            }
        }                
    }
    public static void updateJar(File jarFileName, JarEntry je, File newEntryFile)
        throws IOException
    {
        JarFile     jarFile = null;
        JarOutputStream tempJarOs = null;
        InputStream is = null;
        boolean     jarUpdated = false;
        File        tempJarFile = null;
        
        try{
            jarFile = new JarFile(jarFileName.getAbsolutePath());
            tempJarFile = new File( jarFileName.getAbsolutePath() + "_tmp");
            tempJarOs = new JarOutputStream( new FileOutputStream( tempJarFile ) );
            //----------------------------------------
            // Copy the old Jar entries except for the
            // new addition
            //----------------------------------------
            is = new FileInputStream(newEntryFile);
            tempJarOs.putNextEntry(je);   
            pipe(is,tempJarOs);
            is.close();
            
            Enumeration entries = jarFile.entries();
            while(entries.hasMoreElements()){
                JarEntry entry = (JarEntry)entries.nextElement();
                // Skipping the old entry that has the new entry's name turns the update into a
                // replace rather than a duplicate.
                if(!entry.getName().equals(je.getName())){
                    is = jarFile.getInputStream( entry );
                    entry.setCompressedSize(-1); // recompressed here, perhaps to another size
                    tempJarOs.putNextEntry(entry);
                    pipe(is,tempJarOs);
                    is.close();
                }
            }
            jarUpdated=true;
        }catch(Exception e) {
            throw new IOException("Error updating Jar file entries: "+e.getMessage(), e);
        }finally {
            // Clean up
            if (tempJarOs != null)
                tempJarOs.close();
            if (is != null)               
                is.close();
            if (jarFile != null)
                jarFile.close();
            if (jarUpdated) {
                if ( !jarFileName.delete() ) {
                    throw new IOException("could not delete old jar file");
                }
                if ( !tempJarFile.renameTo(jarFileName)) {
                    throw new IOException ("could not rename temporary file");
                }
            } else if (tempJarFile != null) {
                tempJarFile.delete();
            }
        }                
    }
    /**
     * @param file  File to be put to jar file
     * @param base  base of the jar file entry
     * @param destnJar  Jar file in which the entry will be put
     * @param delete    delete or not the source file
     * @throws IOException
     * @throws FileNotFoundException
     */    
    public static void putFileToJar(File file, String base,  File destnJar, boolean delete)
        throws IOException
    {
        putFileToJar(file, base, destnJar, delete, null);
    }

    /**
     * @param file  File to be put to jar file
     * @param base  base of the jar file entry
     * @param destnJar  Jar file in which the entry will be put
     * @throws IOException
     * @throws FileNotFoundException
     */    
    public static void putFileToJar(File file, String base,  File destnJar, boolean delete, String suffix)
        throws IOException, FileNotFoundException
    {
        FileOutputStream fout = null;
        JarOutputStream out = null;
        try{
        fout = new FileOutputStream(destnJar);
        out = new JarOutputStream(fout);
        // Only the children of file are added, each directly under base, and file itself
        // contributes no name. destnJar is overwritten and gets no manifest.
        File[] files = file.listFiles();
        for(int i = 0; i < files.length; i++) {
          putFileToJar(files[i], base, out, delete, suffix);
        }
    }finally{
        if (out!=null){
            out.close();
        }
        if (fout!=null){
            fout.close();
        }
    }
    }
    /**
     * @param file  File to be put to jar file
     * @param base  base of the jar file entry
     * @param destnJar  Jar file in which the entry will be put
     * @throws IOException
     * @throws FileNotFoundException
     */    
    public static void createNewJar(File file, String base,  File destnJar, boolean noManifest)
            throws IOException{
        // Never deletes sources and applies no suffix filter.
        createNewJar(file,base,destnJar,false, null, noManifest);
    }

    /**
     * @param file  File to be put to jar file
     * @param base  base of the jar file entry
     * @param destnJar  Jar file in which the entry will be put
     * @throws IOException
     * @throws FileNotFoundException
     */    
    public static void createNewJar(File file, String base,  File destnJar, boolean delete, String suffix, boolean noManifest)
            throws IOException, FileNotFoundException{
        FileOutputStream fout = null;
        JarOutputStream out = null;
        try{
            fout = new FileOutputStream(destnJar);
            File manifest = new File(file, "META-INF"+File.separator+"MANIFEST.MF");
            // An existing META-INF/MANIFEST.MF is copied as an ordinary entry by the walk below,
            // so no second manifest is generated. Otherwise an empty Manifest is written first
            // unless noManifest is set.
            if (manifest.exists() || noManifest ) {
                out = new JarOutputStream(fout);
            }else{
                out = new JarOutputStream(fout, new Manifest());
            }
            // A directory contributes its children, while a single file is added under base
            // itself.
            if (file!=null && file.isDirectory()){
                File[] files = file.listFiles();
                for(int i = 0; i < files.length; i++) {
                    putFileToJar(files[i], base, out, delete, suffix);
                }
            }else if (file!=null){
                putFileToJar(file, base, out, delete, suffix);
            }
        }finally{
            if (out!=null){
                out.close();
            }
            if (fout!=null){
                fout.close();
            }
        }
    }

    /**
     * @param src   source file
     * @param dest  destination file
     */    
    public static void copyFile(File src, File dest)
        throws IOException, FileNotFoundException
    {
        FileOutputStream fout = null;
        FileInputStream fin = null;
        try{
            // dest is overwritten, and both streams are closed even when the copy fails.
            fout = new FileOutputStream(dest);
            fin = new FileInputStream(src);
            pipe(fin, fout);
        }finally {
            if (fout!= null)
                fout.close();
            if (fin != null)
                fin.close();
        }
    }

    /**
     * @param dir
     */    
    public static void rmDir(File dir) {
        File[] elems = dir.listFiles();
        if (elems!=null){
            for(int i = 0; i < elems.length; i++) {
                if(elems[i].isFile()) {
                    elems[i].delete();
                } else {
                    rmDir(elems[i]);   // and the nested directories...
                    elems[i].delete();
                }
                
            }
        }
        // Deletion failures are ignored. listFiles returns null for a plain file, so a file passed
        // in is simply deleted.
        dir.delete();
    }
    /**
     * @param src  file or directory to copy
     * @param packageName  package of the resource, or null to compute it
     * @param destClasses  destination of class resources
     * @param destLib  destination of library jars
     * @param workDir  destination of module archives
     */    
    public static void copyResource(File src, String packageName, File destClasses, File destLib, File workDir) 
    throws IOException {

        // A missing source is reported as NullPointerException, not as IOException.
        if (!src.exists()) throw new NullPointerException(src + " doesn't exist");
        if (src.isDirectory()){
            // getFiles already descends into subdirectories and returns only files, so each
            // recursive call here takes the file branch.
            File[] files = JarUtil.getFiles(src, "*");
            for(int i=0; i<files.length; i++){
                // compute next iteration's tempPack
                String tempPack = packageName;
                if (packageName == null){
                    // compute the resource folder, so if the user
                    // adds a directory (recursively), then the files
                    // in all the subdirs of that dir will contain
                    // the proper package, and not the dir select by the user
                    int start = src.getAbsolutePath().length();
                    // The package is the path between src and the file's own directory. With src
                    // "/a" and file "/a/com/x/F.class", start is 2 and end is 16-8 = 8, giving
                    // "/com/x". A file directly inside src gives "".
                    int end = files[i].getAbsolutePath().length() - (files[i].getName().length() +1);
                    tempPack = files[i].getAbsolutePath().substring(start, end);
                }
                JarUtil.copyResource(files[i], tempPack, destClasses, destLib, workDir);
            }
        }else{
            File newDest = null;
            // always overwrite existing files
            if (src.getName().endsWith(".jar")){
                JarFile jf = new JarFile(src);
                try {
                    // A jar with an EJB or application-client descriptor goes to workDir; any
                    // other jar goes to destLib.
                    if (jf.getEntry("META-INF/ejb-jar.xml") != null
                            || jf.getEntry("META-INF/application-client.xml") != null){
                        newDest = workDir;
                    }else{
                        newDest = destLib;
                    }
                } finally {
                    if (jf != null)
                        jf.close();
                }
            }else if (src.getName().endsWith(".war")){
                newDest = workDir;
            }else if (src.getName().endsWith(".ear")){
                // extract the contents of the ear file into the temp directory
                extract(src, workDir);
            }else{
                newDest = destClasses;
                // prep for class package copy if given
                if (packageName!=null){
                    // we expect to always get packages as a dot.notation
                    if (packageName.indexOf(".")!=-1){
                        // A dotted package name becomes a directory path, so "com.x" becomes
                        // "com/x".
                        packageName = packageName.replace('.', File.separatorChar);
                    }
                    // An empty package keeps the file directly in destClasses.
                    if (packageName.length()!=0){
                        newDest = new File(newDest, packageName);
                    }
                    if (!newDest.exists()){
                        newDest.mkdirs();
                    }
                }
            }
            JarUtil.copyFile(src, new File(newDest, src.getName()));
        }
    }
    public static void copySourcePathElement(Vector sourcePath, File classDir, File workDir, File libDir) throws IOException{

        int lim = sourcePath.size();
        for (int x = 0; x < lim; x++){
            String source = (String) sourcePath.elementAt(x);
            // Empty entries are skipped. Every other path is copied with a null package, so its
            // package comes from its own directory layout.
            if(source.equals("")){
                continue;
            }
            copyResource(new File(source), null,
                         classDir, libDir, workDir);
        }
    }
    

    /**
     * @param directory
     * @param endsWith
     * @return the matching files, searched recursively
     */    
    public static File[] getFiles(File directory, String endsWith){
        return (File[]) getFileList(directory, endsWith).toArray(new File[0]);
    }


    /**
     * @param directory
     * @param endsWith
     * @return the matching files, searched recursively
     */    
    public static Vector getFileList(File directory, String endsWith){
        Vector fileList = new Vector();

        // A null pattern yields an empty list. Directories are never listed themselves, only the
        // files under them.
        if (endsWith != null) 
	   {
           File [] fileArray = directory.listFiles(new FileFilterImpl(endsWith));
	       for (int i = 0;i<fileArray.length;i++ )
	       { 
	        if (fileArray[i].isDirectory()){
		  Vector files = getFileList(fileArray[i], endsWith); 
                  fileList.addAll(files);
		} else {
             fileList.add(fileArray[i]);
		}
	   }
        }    
        return fileList;
    }

    private static class FileFilterImpl implements FileFilter
    {
       FileFilterImpl(String endsWith)
       {
          m_endsWith = endsWith;
       }

       public boolean accept(File file)
       {
           // Directories are always accepted so getFileList can descend into them. "*" accepts
           // every file; any other pattern is tested as a suffix of the absolute path.
           if (!file.isDirectory() && !m_endsWith.equals("*")) {
               String filename = file.getAbsolutePath();
               if(filename.endsWith(m_endsWith)) {
                  return true;
               } else {
                  return false;
               }
           } else {
               return true;
           }
       }

       private String m_endsWith=null;
    }

    private static final int PIPE_BUFFER_SIZE = 10*1024;

    /**
     * Pipe the inputStream to the outputStream using a temporary buffer of
     * PIPE_BUFFER_SIZE bytes, then return.
     * 
     * @param in InputStream to read from
     * @param out OutputStream to write to
     * @throws IOException propperated from in or out
     * @see PIPE_BUFFER_SIZE
     */
    public static void pipe(InputStream in, OutputStream out)
    throws IOException {
        pipe (in, out, PIPE_BUFFER_SIZE);
    }

    /**
     * Pipe the inputStream to the outputStream using a temporary buffer of
     * the specified size, then return.
     * 
     * @param in InputStream to read from
     * @param out OutputStream to write to
     * @param bufferSize the size of the buffer used to copy from the InputStream
     * to the OutputStream
     * @throws IOException propperated from in or out
     * @see PIPE_BUFFER_SIZE
     */
    public static void pipe(InputStream in, OutputStream out, int bufferSize)
    throws IOException {
        byte[] buffer = new byte[bufferSize];
        int lengthRead;
        // Copies until read returns -1 and closes neither stream, so the caller owns both.
        // bufferSize must be positive: with a zero-length buffer read returns 0 and the loop never
        // ends.
        while( (lengthRead = in.read(buffer)) >= 0 ) {
            out.write(buffer, 0, lengthRead);
        }
    }

    /**
     * @param rootDir
     * @returns a randomized File
     */    
    public static File getRandomDir(File rootDir) {
        String random =
            String.valueOf(new Random(System.currentTimeMillis()).nextDouble());
        return new File(rootDir, random);
    }

    public static void writeToFile(File whereToWrite, String whatToWrite)
        throws IOException, FileNotFoundException, UnsupportedEncodingException{
        FileOutputStream os = new FileOutputStream(whereToWrite);
        // force UTF-8 to be printed
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(whatToWrite);
        writer.flush();
        writer.close();
    }
    public static void printReferenceStack(String name, Hashtable classResources){
        System.out.println(name);
        String parent;
        // Follows the chain from name to referrer in classResources and stops at the first name
        // with no mapping. For a seed class the last line printed names "seed".
        while (classResources.get(name) != null){
            parent = (String) classResources.get(name);
            System.out.println("Referenced by: "+ parent);
            name = parent;
        }
    }

    /**
     * Its class loader resolves the resource lookups in getInputStream.
     */
    private Class m_resolvingClass = JarUtil.class;

}
