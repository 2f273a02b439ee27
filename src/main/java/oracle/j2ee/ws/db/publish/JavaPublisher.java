/*
 * Generates Java source files for the user types a SqlReflector finds, along with SQL scripts for
 * a PL/SQL conversion package, grants and holder classes. publish works in passes. The first pass
 * builds one writer per eligible type into a static map. The second pass writes each type's class,
 * optional user subclass and interfaces through temporary files, and copyFile keeps an existing
 * file untouched when its content is unchanged. It then gathers SQL text from PL/SQL types and the
 * static buffers filled by appendWrapperDecl and appendWrapperBody into the wrapper, dropper,
 * grant and revoke scripts, and can load them. Much of the state is static and set by the
 * constructor, so the constructor must run before publish and before the static getters are relied
 * on, and initStaticVariables resets part of it between runs.
 */
package oracle.j2ee.ws.db.publish;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.j2ee.ws.common.util.OracleOutputStreamWriter;
import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.JpubErrorLog;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.mesg.Progress;
import oracle.j2ee.ws.db.queue.Queue;
import oracle.j2ee.ws.db.queue.QueueTable;
import oracle.j2ee.ws.db.queue.QueueWriter;
import oracle.j2ee.ws.db.queue.Topic;
import oracle.j2ee.ws.db.queue.TopicTable;
import oracle.j2ee.ws.db.queue.TopicWriter;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.JavaBaseType;
import oracle.j2ee.ws.db.sqlrefl.JavaName;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlPackageType;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.SqlTypeWithMethods;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.REF;

/**
 * Per-run writers live in instance fields, but wrapper names, capability flags, the writer map and
 * the type-map log text are static, so constructing a second publisher overwrites what the first
 * one set.
 */
public class JavaPublisher
    extends Publisher {
  /**
   * Compatibility string from the options; the constructor compares it with "CustomDatum", "both"
   * and "both8i" to pick the object-map code, and it is handed to every type writer.
   */
  String m_oracleInterface;

  public static final String RESTORE_CONNECTION = "restoreConnection";

  public JavaPublisher(Options options, SqlReflector reflector, AbstractMessages amessages)
      throws SQLException, JPubException {
    super(options, reflector);
    // m_connectionWriter serves the type and package writers, while the JDBC connection writer
    // goes only to the queue and topic writers and to m_queueMethodWriter.
    m_connectionWriter = ConnectionWriterFactory.getConnectionWriter(options);
    m_queueConnectionWriter = ConnectionWriterFactory.getJdbcConnectionWriter(options);
    // The PL/SQL method writer is created first because the JDBC method writer wraps it; the
    // METHODS_NAMED bit of m_methods is passed to both as a boolean.
    m_plsqlMethodWriter = new PlsqlMethodWriter((m_methods & METHODS_NAMED) > 0, reflector,
        this);
    // With METHODS_NONE set no JDBC method writer exists, so writers receive null in its place;
    // the extension is "java" in both branches.
    if ((m_methods & METHODS_NONE) > 0) {
      m_extension = "java";
      m_methodWriter = null;
    }
    else {
      m_extension = "java";
      m_methodWriter = new JdbcMethodWriter((m_methods & METHODS_NAMED) > 0, reflector,
          m_connectionWriter, m_plsqlMethodWriter);
    }
    m_queueMethodWriter = new JavaMethodWriter(m_queueConnectionWriter, options, amessages);
    // A missing package becomes the empty string, which is also registered as the default package
    // for JavaName.
    m_package = options.getPackage() == null ? "" : options.getPackage();
    JavaName.setDefaultPackage(m_package);
    if (m_package != null) {
      // Turns the package into a relative directory, e.g. "a.b" becomes "a/b" where the separator
      // is '/'; getDir falls back to it when no package is given.
      m_packageAsDir = m_package.replace('.', File.separatorChar);
    }
    m_oracleInterface = options.getCompatibility();
    // These fields are static, so the options of the most recently constructed publisher are what
    // every static getter below returns.
    m_wrapperPackage = options.getPlsqlWrapperPackage();
    m_wrapperFile = options.getPlsqlWrapperFile();
    m_dropperFile = options.getPlsqlDropperFile();
    m_grantFile = options.getPlsqlGrantFile();
    m_revokeFile = options.getPlsqlRevokeFile();
    m_generateSubclass = options.getGenerateSubclass();
    m_serializable = options.getSerializable();
    m_toString = options.getToString();
    m_typeMapLog = options.getTypeMapLog();
    m_typeMapLogAppend = options.appendTypeMapLog();
    // Starting the static log text empty discards any lines appended through appendTypeMapLog
    // before this constructor ran.
    m_typeMapLogText = "";
    // Falls back to the default message sink, so m_amessages is not null after construction.
    m_amessages = amessages == null ? JpubErrorLog.getDefaultAbstractMessages() : amessages;
    m_getConnectionReturnsType = null;
    // Reflection records the class name of the return type of REF.getConnection(); if that method
    // cannot be found, construction fails with IllegalArgumentException.
    try {
      m_getConnectionReturnsType = REF.class.getMethod("getConnection", new Class[] {}).
          getReturnType().getName();
    }
    catch (Exception e) {
      throw new IllegalArgumentException(JPubMessages.cannotDetermineSignature());
    }
    // The next three probes only set flags: a missing method, constructor or class is caught and
    // leaves its flag false, and other code reads the flags through the static getters.
    m_hasGetJavaSqlConnection = false;
    try {
      REF.class.getMethod("getJavaSqlConnection", new Class[] {});
      m_hasGetJavaSqlConnection = true;
    }
    catch (Exception e) {
    }
    m_hasSetPhysicalConnectionOf = false;
    try {
      REF.class.getMethod("setPhysicalConnectionOf", new Class[] {Connection.class});
      m_hasSetPhysicalConnectionOf = true;
    }
    catch (Exception e) {
    }
    m_hasReorderedMutableArraySig = false;
    try {
      // Loading ORADataFactory by name lets a runtime without that class land in the catch instead
      // of failing; the probe then looks for a MutableArray constructor taking (int, Object[],
      // ORADataFactory).
      Class oraDataFactoryClass = Class.forName("oracle.sql.ORADataFactory");
      MutableArray.class.getDeclaredConstructor(new Class[] {Integer.TYPE
          , Object[].class
          , oraDataFactoryClass});
      m_hasReorderedMutableArraySig = true;
    }
    catch (Exception e) {
    }
    // JDBC user-type mapping takes precedence over the compatibility string; otherwise
    // "CustomDatum" gives 2, "both" 6, "both8i" 7, and any other value gives 5. objectMapRequires
    // maps these codes back to option text.
    if ( (options.getMapping() & USERTYPES_MASK) == JDBC_USERTYPES) {
      m_objectMap = 1;
    }
    else if (m_oracleInterface.equals("CustomDatum")) {
      m_objectMap = 2;
    }
    else if (m_oracleInterface.equals("both")) {
      m_objectMap = 6;
    }
    else if (m_oracleInterface.equals("both8i")) {
      m_objectMap = 7;
    }
    else {
      /* default */
      m_objectMap = 5;
    }
    m_queryTimeout = options.getQueryTimeout();
  }

  /**
   * Runs the whole generation and returns whatever finishPublishing returns; a failure for one
   * type is reported through handleException and generation continues with the next type.
   */
  @Override
  @SuppressWarnings("unchecked")
  public String[] publish(boolean verbose) {
    setPublisher(this);

    // One accessor instance is shared by every opaque and object writer: SqlAccessor when user
    // types map to JDBC types, CustomAccessor otherwise.
    Accessor getterAccessorFactory;
    if (m_mappingUserTypes == JDBC_USERTYPES) {
      getterAccessorFactory = new SqlAccessor(m_options);
    }
    else {
      getterAccessorFactory = new CustomAccessor(m_options);
    }
    // One interface writer, chosen by mapping and compatibility, is shared by the array, opaque
    // and object writers.
    InterfaceWriter interfaceWriter = InterfaceWriter.createInterfaceWriter(m_mappingUserTypes,
        m_oracleInterface);

    // Pass 1: create a writer for each type that needs one
    Enumeration userTypes = m_reflector.getUserTypes();

    // Pass 1 creates every writer before any type is written, so writers in pass 2 can look each
    // other up through getTypeWriter. The try encloses each type: a type that throws is reported
    // and gets no writer, so pass 2 skips it, and the remaining types still get theirs.
    while (userTypes.hasMoreElements()) {

      try {
        // A null element gets null name fields and is passed over by the st != null test below.
        Type st = (Type) userTypes.nextElement();
        Name name = (st == null ? null : st.getNameObject());
        // Builds the type-map key from context and simple name, e.g. context "HR" and simple name
        // "EMP" give "HR.EMP".
        String sname = (st == null ? null : name.getContextName() + "." + name.getSimpleName());
        String declClass = (st == null ? null : name.getDeclClass());

        if (st != null) {
          // Skip rules: under JDBC mapping collections get no writer, a SqlType already in the
          // type map under sname gets none, and a statement type without methods gets none. Every
          // other type reaches the branch chain below.
          if ( (m_mappingUserTypes != JDBC_USERTYPES || ! (st instanceof SqlType)
              || ! ( (SqlType) st).isCollection())
              && (! (st instanceof SqlType) || m_reflector.getTypeMap().get(sname) == null)
              && (! (st instanceof SqlStmtType) || st.hasMethods())) {
            if (verbose) {
              // In verbose mode each type name is printed through the error channel as it is
              // processed.
              m_amessages.printError(name.toString());
            }

            Map map = new JavaMap(st, m_reflector);

            // processStyle adjusts the map before any writer is built from it.
            m_options.processStyle(map);
            Writer writer = null;
            Accessor acc = null;

            // True only when METHODS_NONE is clear and METHODS_ALWAYS is set, the type has
            // methods, or a subtype has them; e.g. a method-less object type whose subtype
            // declares a method still gets methods. When false, writers get a null method writer.
            boolean genMethod = (m_methods & METHODS_NONE) == 0 &&
                ( (m_methods & METHODS_ALWAYS) > 0 || st.hasMethods() ||
                 m_reflector.hasMethodsInSubclasses(st));

            // Branch order matters: a SqlType is tested as collection, opaque and package before
            // the final SqlType branch, so only the remaining SqlTypes become object writers.
            if (st instanceof SqlType && ( (SqlType) st).isCollection()) {
              writer = new SqlArrayWriter(declClass, (SqlType) st, map, interfaceWriter,
                                       m_options.getOmitSchemaNames(),
                                       m_oracleInterface, m_connectionWriter,
                                       m_options);
            }
            else if (st instanceof SqlType && ( (SqlType) st).isOpaque()) {
              writer = new SqlOpaqueWriter(declClass, (SqlType) st, map, interfaceWriter,
                                        (genMethod ? m_methodWriter : null),
                                        m_options.getOmitSchemaNames(),
                                        m_oracleInterface, m_reflector,
                                        m_connectionWriter, m_options);
              acc = getterAccessorFactory;
            }
            else if (st instanceof SqlType && ( (SqlType) st).isPackage()) {
              writer = new SqlPackageWriter(declClass, (SqlType) st, map,
                                         (genMethod ? m_methodWriter : null),
                                         m_options.getOmitSchemaNames(),
                                         m_oracleInterface, m_connectionWriter,
                                         m_options);
            }
            else if (st instanceof SqlStmtType) {
              // A statement type without methods keeps a null writer and so never enters the
              // writer map.
              if (st.hasMethods()) {
                writer = new SqlStmtWriter(declClass, (SqlType) st, map,
                                        (genMethod ? m_methodWriter : null),
                                        m_options.getOmitSchemaNames(),
                                        m_oracleInterface, m_connectionWriter,
                                        m_options);
              }
            }
            else if (st instanceof Queue) {
              // Queues and topics use the queue method writer and the JDBC connection writer;
              // QueueTable reuses QueueWriter and TopicTable reuses TopicWriter.
              writer = new QueueWriter(declClass, (Queue) st, m_queueMethodWriter,
                                    m_options.getOmitSchemaNames(), m_oracleInterface,
                                    m_queueConnectionWriter, m_options,
                                    m_reflector, m_amessages);
            }
            else if (st instanceof Topic) {
              writer = new TopicWriter(declClass, (Topic) st, m_queueMethodWriter,
                                    m_options.getOmitSchemaNames(), m_oracleInterface,
                                    m_queueConnectionWriter, m_options,
                                    m_reflector, m_amessages);
            }
            else if (st instanceof QueueTable) {
              writer = new QueueWriter(declClass, (QueueTable) st, m_queueMethodWriter,
                                    m_options.getOmitSchemaNames(), m_oracleInterface,
                                    m_queueConnectionWriter, m_options,
                                    m_reflector, m_amessages);
            }
            else if (st instanceof TopicTable) {
              writer = new TopicWriter(declClass, (TopicTable) st, m_queueMethodWriter,
                                    m_options.getOmitSchemaNames(), m_oracleInterface,
                                    m_queueConnectionWriter, m_options,
                                    m_reflector, m_amessages);
            }
            else if (st instanceof SqlType) {
              acc = getterAccessorFactory;

              writer = new SqlObjectWriter(declClass, (SqlType) st, map, acc, interfaceWriter,
                                        (genMethod ? m_methodWriter : null),
                                        m_options.getOmitSchemaNames(), m_oracleInterface,
                                        genMethod, m_reflector, m_connectionWriter,
                                        m_options);
              // The Ref class is written here, during pass 1, once per object type, and not in
              // PL/SQL-only mode; under JDBC mapping writeRefFile itself writes nothing.
              if (!m_options.isPlsqlOnly()) {
                writeRefFile( (SqlName) name, (SqlType) st, map, acc, interfaceWriter);
              }
            }
            else if (st instanceof JavaBaseType) {
              // Java base types get a fresh JavaAccessor and the method writer regardless of
              // genMethod.
              writer = new JavaTypeWriter( (JavaType) st, map, new JavaAccessor(m_options),
                                       this.m_methodWriter , m_oracleInterface,
                                       m_connectionWriter, m_options);
            }

            if (writer != null) {
              // Only types with a writer enter the static map; pass 2 and the PL/SQL step reach
              // writers only through this map.
              m_writers.put(st, writer);
            }
          }
        }
      }
      catch (Exception ex) {
        // The error is reported and the loop moves on to the next type.
        this.handleException(ex);
      }
    }

    // Pass 2: generate and write all types
    Enumeration userTypesToWrite = m_reflector.getUserTypes();

    while (userTypesToWrite.hasMoreElements()) {
      Type st = (Type) userTypesToWrite.nextElement();
      Name name = st.getNameObject();
      Writer writer = null;

      // A type is written only if pass 1 stored a writer for it and, for SQL names, the type map
      // has no entry under its Name object.
      if ( (writer = getTypeWriter(st)) != null &&
          (! (name instanceof SqlName) ||
           m_reflector.getTypeMap().get(name) == null)) {
        // Progress goes out only when the sink is a JPubMessages; FINISHED is sent after the try,
        // so it is sent even when writing the type failed.
        if (m_amessages instanceof JPubMessages) {
          ( (JPubMessages) m_amessages).updateProgress(Progress.STARTED,
                                                 name.getSimpleName());
        }
        try {

          if (m_options.isPlsqlOnly()) {
            // In PL/SQL-only mode the declaration is generated but its text is not written; no
            // class, subclass, interface or Ref file is created.
            writer.writeDeclaration();
          }
          else {
            String declClass = name.getDeclClass();
            String declPackage = name.getDeclPackage();

            boolean genMethod = (m_methods & METHODS_NONE) == 0
                && ( (m_methods & METHODS_ALWAYS) > 0 || st.hasMethods()
                    || m_reflector.hasMethodsInSubclasses(st));

            // Because m_extension is "java", every type ends up with a .java file here,
            // collections included.
            String extension = (genMethod ? m_extension : "java");

            if (st instanceof SqlType && ( (SqlType) st).isCollection()) {
              extension = "java";
            }

            // Example: with output directory "out", package "a.b" and class "Emp", the temporary
            // file is out/a/b/Emp_tmp.java and the final one out/a/b/Emp.java.
            String tmpfilename = getPath(declPackage, declClass)
                + "_tmp" + "." + extension;
            String filename = getPath(declPackage, declClass) + "." + extension;

            // The temporary stream is not registered; copyFile registers the final name once it
            // decides whether to replace it.
            FileOutputStream fos = createFileOutputStream(tmpfilename, true);
            OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

            // The package statement is written only for a non-empty package, so default-package
            // classes start directly with the declaration.
            if (declPackage != null && declPackage.length() != 0) {
              String temp = "package " + declPackage + ";\n\n";
              ow.write(temp, 0, temp.length());
            }

            String temp = writer.writeDeclaration();
            ow.write(temp, 0, temp.length());

            ow.close();
            fos.close();

            // copyFile takes the final name first and the temporary name second.
            copyFile(filename, tmpfilename);

            // When subclass generation is not off, a user subclass is written in the use package
            // alongside the declared class.
            if (m_generateSubclass != Options.GENERATE_SUBCLASS_OFF) {
              String useClass = name.getUseClass();
              // For a nested use class such as "Outer$Inner", pos is 5 and the file is named after
              // "Outer"; a '$' at position 0 is not treated as a separator.
              int pos = useClass.indexOf("$");
              String useOuterClass = (pos > 0 ? useClass.substring(0, pos) : useClass);
              String userFilename = getPath(name.getUsePackage(), useOuterClass )
                  + "." + extension;
              File userFile = new File(userFilename);
              // The complement is the same base name with the other suffix, e.g. Outer.sqlj for
              // Outer.java, because either form counts as an existing user file.
              File complementFile = new File(getPath(name.getUsePackage(),
                                          useOuterClass) + "." +
                                             (extension.equals("java")?"sqlj":"java"));
              // The user file is skipped when it is the declared file itself, or when either
              // suffix already exists and generation is not forced; in FORCE mode existing user
              // files are overwritten.
              if (userFilename.equals(filename) || // same file when use same as declare
                  ( (userFile.exists() || complementFile.exists()) &&
                  m_generateSubclass != Options.GENERATE_SUBCLASS_FORCE)) {

                // Don't write the user class: it is the declared class
                // or one of the user files already exists
                if (!userFilename.equals(filename)) { // Don't record as user file if same class
                  // Only an existing .java file is recorded as kept, and the plain user file is
                  // checked before its complement.
                  if (userFile.exists() && userFilename.endsWith(".java")) {
                    registerUnOverwrittenFile(userFile);
                  }
                  else if (complementFile.exists()
                           && complementFile.getName().endsWith(".java")) {
                    registerUnOverwrittenFile(complementFile);
                  }
                }
              }
              else {
                // Opened as non-temporary, so it is registered at once and a same-named file with
                // the other suffix is deleted; null means opening failed and was already reported.
                FileOutputStream ufos = createFileOutputStream(userFilename, false);
                if (ufos != null) {
                  String usePackage = name.getUsePackage();
                  OracleOutputStreamWriter uow = new OracleOutputStreamWriter(ufos, m_encoding);

                  if (usePackage != null && usePackage.length() != 0) {
                    temp = "package " + usePackage + ";\n\n";
                    uow.write(temp, 0, temp.length());
                  }

                  temp = writer.writeUserDeclaration();
                  uow.write(temp, 0, temp.length());

                  uow.close();
                  ufos.close();
                }
              }
            }
          }

          // The declared interface is written only when no separate use interface exists;
          // otherwise the use interface below is written instead. Both go through a temporary file
          // and copyFile.
          if (! m_options.isPlsqlOnly() && name.hasDeclItf() && ! name.hasUseItf()) {
            String declItf = name.getDeclItf();
            String declItfPackage = name.getDeclItfPackage();
            String tmpfilename = getPath(declItfPackage, declItf) + "_tmp" + ".java";
            String filename = getPath(declItfPackage, declItf) + ".java";
            FileOutputStream fos =
                createFileOutputStream(tmpfilename, true);
            if (fos != null) {
              OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

              if (declItfPackage != null && declItfPackage.length() != 0) {
                String temp = "package " + declItfPackage + ";\n\n";
                ow.write(temp, 0, temp.length());
              }

              String temp = writer.writeItfDeclaration();
              ow.write(temp, 0, temp.length());

              ow.close();
              fos.close();
              copyFile(filename, tmpfilename);
            }
          }

          if (! m_options.isPlsqlOnly() && name.hasUseItf()) {
            String useItf = name.getUseItf();
            String useItfPackage = name.getUseItfPackage();
            String tmpfilename = getPath(useItfPackage, useItf) + "_tmp" + ".java";
            String filename = getPath(useItfPackage, useItf) + ".java";
            FileOutputStream fos =
                createFileOutputStream(tmpfilename, true);
            if (fos != null) {
              OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

              if (useItfPackage != null && useItfPackage.length() != 0) {
                String temp = "package " + useItfPackage + ";\n\n";
                ow.write(temp, 0, temp.length());
              }

              String temp = writer.writeUserItfDeclaration();
              ow.write(temp, 0, temp.length());

              ow.close();
              fos.close();
              copyFile(filename, tmpfilename);
            }
          }

          // Append to type map log file if appropriate
          if (name instanceof SqlName && m_typeMapLog != null &&
              ( (SqlName) name).hasConversion() &&
              ( (SqlName) name).getIntoConversion() != null &&
              ( (SqlName) name).getOutOfConversion() != null) {
            // With both conversion functions present the entry has five colon-separated fields:
            // SQL type, Java class, target type, and the two functions qualified with the wrapper
            // package, e.g.
            // jpub.addtypemap=HR.EMP_REC:EmpRec:EMP_T:JPUB_PLSQL_MAP.TO_EMP:JPUB_PLSQL_MAP.FROM_EMP.
            SqlName sqlName = (SqlName) name;

            String javaClass;

            // The use class is preferred over the declared class when the name has one.
            if (sqlName.hasUseClass()) {
              javaClass = sqlName.getUseClass();
            }
            else {
              javaClass = sqlName.getDeclClass();
            }

            m_typeMapLogText += "jpub.addtypemap="
                + sqlName.getFullTypeName(m_options.getSchemaNames()) + ":" + javaClass + ":"
                + sqlName.getTargetTypeName()
                + ":" + getWrapperPackage() + "." + sqlName.getIntoConversion() + ":"
                + getWrapperPackage() + "." + sqlName.getOutOfConversion() + "\n";
          }
          else if (name instanceof SqlName && m_typeMapLog != null) {
            // Without both conversion functions the entry holds only the SQL type and the Java
            // class, e.g. jpub.addtypemap=HR.EMP:Emp.
            SqlName sqlName = (SqlName) name;

            String javaClass;

            if (sqlName.hasUseClass()) {
              javaClass = sqlName.getUseClass();
            }
            else {
              javaClass = sqlName.getDeclClass();
            }

            m_typeMapLogText += "jpub.addtypemap="
                + sqlName.getFullTypeName(m_options.getSchemaNames()) + ":" + javaClass + "\n";
          }

        }
        catch (Exception ex) {
          // Failures in any of the writes above are reported and the type's remaining files are
          // skipped.
          this.handleException(ex);
        }
        if (m_amessages instanceof JPubMessages) {
            ( (JPubMessages) m_amessages).updateProgress(Progress.FINISHED,
                                                   name.getSimpleName());
        }
      }
    }

    // For each PL/SQL user type, write out the SQL type declaration,
    // SQL package Java wrapper methods and PL/SQL conversion
    // functions in SQL.
    //   First, find PL/SQL record or table user types.
    StringBuffer sqlTypeDecl = new StringBuffer();
    // These buffers collect SQL text from every PL/SQL type: type declarations and their drops,
    // conversion function declarations and bodies, and grant and revoke statements.
    StringBuffer sqlConvFunDecl = new StringBuffer();
    StringBuffer sqlConvFunBody = new StringBuffer();
    StringBuffer sqlTypeDrop = new StringBuffer();
    StringBuffer plsqlGrant = new StringBuffer();
    StringBuffer plsqlRevoke = new StringBuffer();

    // Add SqlPackageTypes (which may or may not have grants)
    Enumeration typeEnum = m_reflector.getUserTypes();
    while (typeEnum.hasMoreElements()) {
      Type st = (Type) typeEnum.nextElement();

      // Each SqlPackageType contributes a security pair, whether or not it has a writer: element 0
      // is appended to the grant text and element 1 to the revoke text.
      if (st instanceof SqlPackageType) {
        String[] security = ( (SqlPackageType) st).getSecurityDeclarations();
        plsqlGrant.append(security[0]);
        plsqlRevoke.append(security[1]);
      }
    }

    // PL/SQL record and table types come from a separate enumeration on the reflector.
    typeEnum = m_reflector.getPlsqlUserTypes();
    while (typeEnum.hasMoreElements()) {
      SqlType st = (SqlType) typeEnum.nextElement();
      SqlName sqlName = st.getSqlName();

      Writer writer = null;

      // Only PL/SQL records, PL/SQL tables and default-argument holders that have a writer (PL/SQL
      // tables also without one, as under -usertypes=jdbc) and are not type-mapped contribute SQL
      // declarations. A drop statement is collected only alongside a type declaration.
      if (m_reflector.getTypeMap().get(sqlName) == null &&
          ((writer = getTypeWriter(st)) != null || st.isPlsqlTable()) &&
          (st.isPlsqlRecord() || st.isPlsqlTable() || st instanceof DefaultArgsHolderType)) {
        try {
          // A drop statement is collected only with its declaration, so the dropper script drops
          // only the types the wrapper script creates.
          if (st.getSqlTypeDecl() != null) {
            sqlTypeDecl.append(st.getSqlTypeDecl());
            sqlTypeDrop.append(st.getSqlTypeDrop());
          }

          if (st.getConversionFunDecl() != null) {
            sqlConvFunDecl.append(st.getConversionFunDecl());
          }

          if (st.getConversionFunBody() != null) {
            sqlConvFunBody.append(st.getConversionFunBody());
          }
        }
        catch (Exception e) {
          this.handleException(e);
        }
      }
    }

    // Text added through appendWrapperDecl and appendWrapperBody follows the per-type text, so
    // those functions come after the type conversions in the package.
    if (m_sqlConvFunBody != null) {
      sqlConvFunBody.append(m_sqlConvFunBody);
    }

    if (m_sqlConvFunDecl != null) {
      sqlConvFunDecl.append(m_sqlConvFunDecl);
    }

    // Nothing is written when both conversion declarations and bodies are empty, even if type
    // declarations or grants were collected. The type-map log, written only in the else branch, is
    // skipped too, and the no-PL/SQL-types message appears only when a log was requested.
    if (sqlConvFunBody.length() == 0 && sqlConvFunDecl.length() == 0) {
      if (this.m_typeMapLog != null) {
        m_amessages.printError(JPubMessages.noPlsqlTypes());
      }

    }
    else {
      // With a wrapper file name, the script holds the type declarations, then the package from
      // getWrapper, then "exit"; without one, the same SQL is printed through the message sink
      // below.
      if (getWrapperFile() != null && !getWrapperFile().equals("")) {
        try {
          FileOutputStream fos =
              createFileOutputStream(getWrapperFile(), false);
          // createFileOutputStream returns null after reporting, so the null is turned into an
          // IOException to reach the unable-to-write message.
          if (fos == null) {
            throw new IOException(getWrapperFile());
          }
          OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

          ow.write(sqlTypeDecl.toString());

          ow.write(getWrapper(sqlConvFunDecl.toString(),
                              sqlConvFunBody.toString()).toString());

          ow.write("exit\n");
          ow.close();
          fos.close();

          fos = createFileOutputStream(getDropperFile(), false);
          if (fos == null) {
            throw new IOException(getDropperFile());
          }
          ow = new OracleOutputStreamWriter(fos, m_encoding);

          // The dropper script ends by dropping the wrapper package, named without any schema
          // prefix, after the type drops.
          sqlTypeDrop.append("DROP PACKAGE " + getDeclaredWrapperPackage() + ";\n");
          ow.write(sqlTypeDrop.toString());

          ow.write("exit\n");
          ow.close();
          fos.close();

          m_amessages.printError(JPubMessages.writePlsqlPackage(getWrapperPackage(),
              getWrapperFile(), getDropperFile()));
        }
        catch (IOException exn) {
          m_amessages.printError(JPubMessages.unableWritePlsqlPackage(getWrapperPackage(),
              getWrapperFile(), getDropperFile(), exn.getMessage()));
        }

        // With loading enabled, the dropper runs first if requested and then the wrapper; only a
        // failed wrapper load is reported. These loads follow the write attempt whether or not it
        // succeeded.
        if (m_options.getPlsqlLoad()) {
          if (m_options.getPlsqlLoadDropFirst()) {
            m_amessages.printError(JPubMessages.executePlsqlPackage(getDropperFile()));
            Util.loadsql(getDropperFile(), m_options, false, false, m_amessages);
          }

          m_amessages.printError(JPubMessages.executePlsqlPackage(getWrapperFile()));
          boolean loaded = Util.loadsql(getWrapperFile(), m_options, false, true, m_amessages);
          if (!loaded) {
            m_amessages.printError(JPubMessages.unableExecutePlsqlPackage(getWrapperFile()));
          }
        }

        // Grant and revoke scripts are written only in the wrapper-file branch, and only when some
        // grant text was collected.
        if (getGrantFile() != null && !getGrantFile().equals("") &&
            plsqlGrant.length() > 0) {
          try {
            FileOutputStream fos =
                createFileOutputStream(getGrantFile(), false);
            if (fos == null) {
              throw new IOException(getGrantFile());
            }
            OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);
            ow.write(plsqlGrant.toString());

            ow.write("exit\n");
            ow.close();
            fos.close();

            fos =  createFileOutputStream(getRevokeFile(), false);
            if (fos == null) {
              throw new IOException(getRevokeFile());
            }
            ow = new OracleOutputStreamWriter(fos, m_encoding);

            ow.write(plsqlRevoke.toString());
            ow.write("exit\n");
            ow.close();
            fos.close();

            m_amessages.printError(JPubMessages.writePlsqlGrant(getGrantFile(),
                getRevokeFile()));
          }
          catch (IOException exn) {
            m_amessages.printError(JPubMessages.unableWritePlsqlGrant(getGrantFile(),
                getRevokeFile(), exn.getMessage()));
          }

          // The grant script is loaded only when a system user name is given; the revoke script is
          // not loaded here.
          if (m_options.getPlsqlLoad()
              && m_options.getSysUser() != null && !m_options.getSysUser().equals("")) {
            m_amessages.printError(JPubMessages.executePlsqlPackage(getGrantFile()));
            boolean loaded = Util.loadsql(getGrantFile(), m_options, true, true, m_amessages);
            if (!loaded) {
              m_amessages.printError(JPubMessages.unableExecutePlsqlPackage(getGrantFile()));
            }
          }
        }
      }
      else {
        // Without a wrapper file name, the type declarations and conversion package are printed
        // between marker lines; the dropper, grant and revoke text is neither written nor printed.
        m_amessages.printError("--- SQL type definition for " + getWrapperPackage() + " ---");
        m_amessages.printError(sqlTypeDecl.toString());
        m_amessages.printError("--- END SQL type definition for " + getWrapperPackage() + " ---");

        m_amessages.printError("--- Conversion function definition for " + getWrapperPackage() + " ---");
        m_amessages.printError(getWrapper(sqlConvFunDecl.toString(), sqlConvFunBody.toString()).toString());
        m_amessages.printError("--- END conversion function definition for " + getWrapperPackage() + " ---");
      }

      if (m_typeMapLog != null && m_typeMapLogText.length() > 0) {
        try {
          // The log is opened directly, appending when the option asks for it, so it is not
          // registered as a generated file.
          FileOutputStream fos = new FileOutputStream(m_typeMapLog, m_typeMapLogAppend);
          OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

          ow.write(m_typeMapLogText);

          ow.close();
          fos.close();
        }
        catch (IOException exn) {
          m_amessages.printError(JPubMessages.unableWriteTypeMapLog(m_typeMapLog,
              exn.getMessage()));
        }
      }
    }

    // Holder classes recorded by the subclass style map are written last, each into a holders
    // directory.
    String[] holderFileNames =
        StyleMapFactory.getSubclassStyleMap().getUsedHolderFileNames();
    String[] holderTexts = StyleMapFactory.getSubclassStyleMap().getUsedHolderTexts();
    for (int i = 0; i < holderFileNames.length; i++) {
      FileOutputStream fos = null;
      // getDir("") falls back to the default package directory, so with directory "out" and
      // package "a.b" the holders land in out/a/b/holders/; without an output directory they go to
      // holders/ relative to the working directory.
      String dir = getDir("") + (getDir("") != null &&
                                 !getDir("").equals("") ? File.separator : "");

      // Create parent directory if missing
      dir += "holders" + File.separator;
      (new File(dir)).mkdirs();

      String tmpfilename = dir + holderFileNames[i];
      // The path is registered by its plain string here, and the stream is opened as temporary so
      // it is not registered twice; holder files bypass copyFile and are rewritten every run.
      registerFile(tmpfilename);

      fos = createFileOutputStream(tmpfilename, true);

      if (fos != null) {
        try {
          OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

          ow.write(holderTexts[i], 0, holderTexts[i].length());

          ow.close();
          fos.close();
        }
        catch (UnsupportedEncodingException e) {
          m_amessages.printError(
              "ERROR: Unable to write Holder classes: " +
              e.getMessage());
        }
        catch (IOException e) {
          m_amessages.printError(
              "ERROR: Unable to write Holder classes: " +
              e.getMessage());
        }
      }
    }
    // The result of finishPublishing is returned as the array of published names.
    return finishPublishing();
  }

  /**
   * Opens a fresh output file: it deletes any existing file, creates missing parent directories,
   * registers the path unless the file is temporary, and deletes a twin with the other of the
   * .java and .sqlj suffixes. On any failure it reports a cantOpenForOutput message and returns
   * null.
   */
  protected FileOutputStream createFileOutputStream(String pathname, boolean isTemporary) {
    try {
      File path = new File(pathname);

      if (path.exists()) {
        path.delete();
      }

      String parentname = path.getParent();

      if (parentname != null) {
        File parent = new File(parentname);
        parent.mkdirs();
      }

      FileOutputStream fos = new FileOutputStream(path);

      if (!isTemporary) {
        registerFile(path);
      }

      // Twin example: "Emp.java" minus its last four characters plus "sqlj" gives "Emp.sqlj"; the
      // same cut works for ".sqlj" because both suffixes are four characters long.
      String checkSuffix = pathname.endsWith(".java") ? "sqlj" :
          pathname.endsWith(".sqlj") ? "java" : null;

      if (checkSuffix != null) { // The file we are
        // writing has one of these two suffixes
        File checkPath = new File(pathname.substring(0,
            pathname.length() - "java".length()) + checkSuffix);

        if (checkPath.exists()) {
          checkPath.delete(); // A file with the other suffix
          // exists by the same name, so delete it
        }
      }

      return fos;
    }
    catch (Exception e) {
      // Throwing and catching the JPubException sends its message through handleException like any
      // other error.
      try {
        throw new JPubException(Messages.getMessages().cantOpenForOutput(
            pathname));
      } catch (Exception ex) {
        handleException(ex);
        return null;
      }
    }
  }

  /**
   * Writes the Ref class for an object type as <useClass>Ref.java in the use package, e.g. Emp
   * gives EmpRef.java, via a temporary file and copyFile; under JDBC mapping fos stays null and
   * nothing is written.
   */
  private void writeRefFile(SqlName sqlName, SqlType st, Map map, Accessor acc,
                            InterfaceWriter interfaceWriter)
      throws IOException, SQLException, JPubException {
    String usePackage = null;
    String useClass = null;
    usePackage = sqlName.getUsePackage();
    useClass = sqlName.getUseClass(usePackage);
    FileOutputStream fos = null;

    String tmpfilename = getPath(usePackage, useClass + "Ref") + "_tmp" + ".java";
    String filename = getPath(usePackage, useClass + "Ref") + ".java";
    if (m_mappingUserTypes != JDBC_USERTYPES) {
      fos = createFileOutputStream(tmpfilename, true);
    }
    if (fos != null) {
      // The Ref writer always gets the full method writer, not the genMethod-dependent choice used
      // for the object class.
      SqlTypeWriter ref = new SqlRefWriter(useClass, st, map, acc, interfaceWriter,
                                           m_methodWriter,
                                           m_options.getOmitSchemaNames(),
                                           m_oracleInterface,
                                           m_connectionWriter, m_options);

      OracleOutputStreamWriter ow = new OracleOutputStreamWriter(fos, m_encoding);

      if (usePackage != null && usePackage.length() != 0) {
        String temp = "package " + usePackage + ";\n\n";
        ow.write(temp, 0, temp.length());
      }

      String temp = ref.writeDeclaration();
      ow.write(temp, 0, temp.length());

      ow.close();
      fos.close();
      copyFile(filename, tmpfilename);
    }
  }

  /**
   * Stack traces are printed only for exceptions other than SQLException, JPubException and
   * IOException whose message does not start with "J2T-". An IOException is printed with toString,
   * which includes its class name; any other exception prints its message, or nothing beyond a
   * stack trace if the message is null.
   */
  @Override
  public void handleException(Exception ex) {
    String msg = ex.getMessage();

    if ( !(ex instanceof SQLException) &&
        !(ex instanceof JPubException) &&
        !(ex instanceof IOException) &&
        !(msg != null && msg.startsWith("J2T-"))) {
      ex.printStackTrace();
    }

    if (ex instanceof IOException) {
      m_amessages.printError(ex.toString());
    }
    else if (msg != null) {
      m_amessages.printError(msg);
    }
  }

  /**
   * Records the canonical path; if it cannot be resolved, the file is silently left unrecorded.
   */
  private void registerFile(File f) {
    try {
      registerFile(f.getCanonicalPath());
    }
    catch (IOException exn) {
    }
  }

  /**
   * Adds without a duplicate check, so a path registered twice is listed twice.
   */
  private void registerFile(String fn) {
    m_fileNameVector.addElement(fn);
  }

  /**
   * Records, by canonical path, a user file that was kept because it already existed.
   */
  private void registerUnOverwrittenFile(File f) {
    try {
      registerUnOverwrittenFile(f.getCanonicalPath());
    }
    catch (IOException exn) {
    }
  }

  private void registerUnOverwrittenFile(String fn) {
    m_unOverwrittenFileNameVector.addElement(fn);
  }

  /**
   * Null or empty sides are dropped: ("out", "a/b") gives "out/a/b" and ("", "Emp") gives "Emp".
   */
  static String pathConcat(String path1, String path2) {
    if (path1 == null || path1.length() == 0) {
      return path2;
    }

    if (path2 == null || path2.length() == 0) {
      return path1;
    }

    return path1 + File.separatorChar + path2;
  }

  /**
   * Returns "" whenever no output directory is set, so packages then become no directories at all.
   * An empty or null package uses the default package directory, e.g. directory "out" with default
   * package "a.b" gives "out/a/b".
   */
  String getDir(String pakkage) {
    if (m_directory == null || m_directory.equals("")) {
      return "";
    }

    pakkage =
        pakkage == null || pakkage.length() == 0 ?
        m_packageAsDir : pakkage.replace('.', File.separatorChar);

    return pathConcat(m_directory, pakkage);
  }

  public String getPath(String pakkage, String name) {
    String dir = getDir(pakkage);
    // Dots in the name also become separators, so name "x.Emp" under out/a/b gives out/a/b/x/Emp.
    name = name.replace('.', File.separatorChar);

    return (dir == null || dir.equals("")) ? name :
        pathConcat(dir, name);
  }


  /**
   * Renames the temporary file to the final name unless the final file already holds identical
   * content; in that case the temporary file is deleted and the existing file is left untouched.
   * The final path is registered in every case that completes.
   */
  private void copyFile(String oldname, String tmpname) {
    File path = new File(oldname);
    File tmppath = new File(tmpname);
    int bufferLength = 4096;

    try {
      if (path.exists()) {
        // Contents are compared only when lengths match; a length difference goes straight to
        // replacement.
        if (tmppath.length() == path.length()) {
          FileInputStream fis = new FileInputStream(path);
          FileInputStream tmpfis = new FileInputStream(tmppath);
          byte[] bytearr = new byte[bufferLength];
          byte[] tmpbytearr = new byte[bufferLength];
          int numbytes = fis.read(bytearr);
          int tmpnumbytes = tmpfis.read(tmpbytearr);
          boolean same = true;

          // Each round reads up to 4096 bytes from both files and compares them as text decoded
          // with the output encoding; the loop stops at end of file, when both reads return -1, or
          // at the first round whose counts or text differ.
          while (same && (same = (numbytes == tmpnumbytes)) && numbytes > 0) {
            same &= (new String(tmpbytearr, m_encoding)
                .compareTo(new String(bytearr, m_encoding)) == 0);

            if (same) {
              numbytes = fis.read(bytearr);
              tmpnumbytes = tmpfis.read(tmpbytearr);
            }
          }

          fis.close();
          tmpfis.close();

          // Keep the existing file if unchanged, otherwise replace it
          if (same) {
            tmppath.delete();

            registerFile(path);
          }
          else {
            path.delete();
            tmppath.renameTo(path);

            registerFile(path);
          }
        }
        else {
          path.delete();
          tmppath.renameTo(path);

          registerFile(path);
        }
      }
      else {
        // When no final file exists yet, the temporary file is simply renamed.
        tmppath.renameTo(path);

        registerFile(path);
      }
    }
    catch (Exception ex) {
      // Any failure is reported, and the temporary file may then be left in place.
      handleException(ex);
    }
  }

  /**
   * Returns the wrapper name that the PL/SQL method writer builds for the first declared method of
   * the first SqlTypeWithMethods, in enumeration order, that has any. SQL and JPub errors on a
   * type are reported and the search continues; if no type qualifies, it prints an error and
   * returns null.
   */
  public String generateWrapperName() {
    Enumeration userTypes = m_reflector.getUserTypes();

    while (userTypes.hasMoreElements()) {
      Type st = (Type) userTypes.nextElement();

      if (st != null && st instanceof SqlTypeWithMethods) {
        SqlTypeWithMethods sqlTypeWithMethods = ( (SqlTypeWithMethods) st);

        try {
          Method[] methods = sqlTypeWithMethods.getDeclaredMethods();

          if (methods.length > 0) {
            return m_plsqlMethodWriter.getWrapperName(m_options.getPlsqlWrapperPackage()
                , methods[0]
                , (sqlTypeWithMethods.getNameObject()).getSimpleName()
                , 1, 0, new Type[0]);
          }
        }
        catch (SQLException e) {
          m_amessages.handleException(e);
        }
        catch (JPubException e) {
          m_amessages.handleException(e);
        }
      }
    }

    m_amessages.printError("ERROR: missing method");
    return null;

  }

  /**
   * Fully qualified class name of the return type of REF.getConnection(), set by the constructor
   * and cleared by initStaticVariables.
   */
  private static String m_getConnectionReturnsType;

  public static String getConnectionReturnsType() {
    return m_getConnectionReturnsType;
  }

  // Whether REF has a getJavaSqlConnection method
  private static boolean m_hasGetJavaSqlConnection;
  public static boolean hasGetJavaSqlConnection() {
    return m_hasGetJavaSqlConnection;
  }

  // Whether MutableArray has the (int, Object[], ORADataFactory) constructor
  private static boolean m_hasReorderedMutableArraySig;
  public static boolean hasReorderedMutableArraySig() {
    return m_hasReorderedMutableArraySig;
  }

  // Whether REF has a setPhysicalConnectionOf method
  private static boolean m_hasSetPhysicalConnectionOf;
  public static boolean hasSetPhysicalConnectionOf() {
    return m_hasSetPhysicalConnectionOf;
  }

  // Maps types to their writers
  private static Hashtable m_writers = new Hashtable();
  /**
   * Returns null for a type that got no writer in pass 1.
   */
  public static Writer getTypeWriter(Type st) {
    return (Writer) m_writers.get(st);
  }

  /**
   * Creates the buffer on first use; text accumulates across calls until initStaticVariables
   * clears it, and publish appends it after the per-type declarations.
   */
  public static void appendWrapperDecl(String s) {
    if (m_sqlConvFunDecl == null) {
      m_sqlConvFunDecl = new StringBuffer();
    }

    m_sqlConvFunDecl.append(s);
  }

  private static StringBuffer m_sqlConvFunDecl = null;

  public static void appendWrapperBody(String s) {
    if (m_sqlConvFunBody == null) {
      m_sqlConvFunBody = new StringBuffer();
    }

    m_sqlConvFunBody.append(s);
  }

  private static StringBuffer m_sqlConvFunBody = null;

  /**
   * Builds the script for the conversion package: package specification, then body, each followed
   * by "/" and "show errors" for SQL*Plus. A null declaration returns null.
   */
  public static StringBuffer getWrapper(final String sqlConvFunDecl,
                                        final String sqlConvFunBody) {
    if (sqlConvFunDecl == null) {
      return null;
    }

    StringBuffer sqlConvPkg = new StringBuffer();

    // For "HR.JPUB_PLSQL_MAP", pos is 2 and an install message built for "HR" comes first; a name
    // starting with '.' gets no such line.
    if (getWrapperPackage().indexOf(".") > 0) {
      int pos = getWrapperPackage().indexOf(".");
      sqlConvPkg.append(JPubMessages.installPackage(getWrapperPackage().substring(0,
          pos)));
      sqlConvPkg.append("\n");
    }

    sqlConvPkg.append(
        "-- Declare package containing conversion functions between SQL and PL/SQL types\n");
    sqlConvPkg.append("CREATE OR REPLACE PACKAGE " +
        getDeclaredWrapperPackage() +
        " AS\n");
    sqlConvPkg.append(sqlConvFunDecl);
    sqlConvPkg.append("END " + getDeclaredWrapperPackage() + ";\n");
    sqlConvPkg.append("/\nshow errors\n");

    sqlConvPkg.append("CREATE OR REPLACE PACKAGE BODY " +
        getDeclaredWrapperPackage() +
        " IS\n");

    sqlConvPkg.append(sqlConvFunBody);
    sqlConvPkg.append("\nEND " + getDeclaredWrapperPackage() + ";\n");
    sqlConvPkg.append("/\nshow errors\n");

    return sqlConvPkg;

  }

  public static String getWrapperPackage() {
    return m_wrapperPackage;
  }

  /**
   * Drops everything up to the first dot, so "HR.JPUB_PLSQL_MAP" gives "JPUB_PLSQL_MAP" and a name
   * without a dot is returned unchanged; the CREATE, END and DROP statements use this form.
   */
  public static String getDeclaredWrapperPackage() {
    int pos = getWrapperPackage().indexOf(".");

    if (pos >= 0) {
      return getWrapperPackage().substring(pos + 1);
    }
    else {
      return getWrapperPackage();
    }
  }

  public static String getWrapperFile() {
    return m_wrapperFile;
  }

  public static String getDropperFile() {
    return m_dropperFile;
  }

  public static String getGrantFile() {
    return m_grantFile;
  }

  public static String getRevokeFile() {
    return m_revokeFile;
  }

  public static int getGenerateSubclass() {
    return m_generateSubclass;
  }

  public static void setWrapperPackage(String pak) {
    m_wrapperPackage = pak;
  }

  public static void setWrapperFile(String fil) {
    m_wrapperFile = fil;
  }

  public static void setDropperFile(String fil) {
    m_dropperFile = fil;
  }

  public static void setGrantFile(String fil) {
    m_grantFile = fil;
  }

  public static void setRevokeFile(String fil) {
    m_revokeFile = fil;
  }

  /**
   * These are the values before any constructor runs; the constructor replaces the wrapper package
   * and all four file names from the options.
   */
  private static String m_wrapperFile = "plsql_map.sql";
  private static String m_dropperFile = "plsql_dropper.sql";
  private static String m_grantFile = "plsql_grant.sql";
  private static String m_revokeFile = "plsql_revoke.sql";
  /**
   * Compared against Options.GENERATE_SUBCLASS_OFF and GENERATE_SUBCLASS_FORCE in publish.
   */
  private static int m_generateSubclass = 1;

  // The JPUB_PLSQL_MAP package
  private static String m_wrapperPackage = "JPUB_PLSQL_MAP";

  // Logging for Java-SQL type maps
  private static String m_typeMapLog = null;
  /**
   * Selects whether the log file is opened for appending instead of being truncated.
   */
  private static boolean m_typeMapLogAppend = false;
  /**
   * Accumulates log lines across the run; publish writes them to m_typeMapLog only when conversion
   * functions exist.
   */
  private static String m_typeMapLogText = "";

  // Kind of object mapping requested (JDBC, ORAData, CustomDatum, both, both8i)
  private static int m_objectMap;
  /**
   * Returns the code chosen in the constructor: 1, 2, 5, 6 or 7.
   */
  public static int getObjectMap() {
    return m_objectMap;
  }

  /**
   * Turns an object-map code back into the option text that selects it, e.g. 6 gives
   * "-usertypes=oracle -compatible=both"; 3 yields a not-supported message and any other unknown
   * code a different message.
   */
  public static String objectMapRequires(int i) {
    if (i == 1) {
      return "-usertypes=jdbc";
    }
    else if (i == 5) {
      return "-usertypes=oracle -compatible=ORAData";
    }
    else if (i == 2) {
      return "-usertypes=oracle -compatible=CustomDatum";
    }
    else if (i == 6) {
      return "-usertypes=oracle -compatible=both";
    }
    else if (i == 7) {
      return "-usertypes=oracle -compatible=both8i";
    }
    else if (i == 3) {
      return JPubMessages.typeNotSupported();
    }
    else {
      return JPubMessages.whatAreYouTalkingAbout();
    }
  }

  // Whether to generate java.io.Serializable implementations
  private static boolean m_serializable;
  public static boolean isSerializable() {
    return m_serializable;
  }

  private static boolean m_toString;
  public static boolean hasToString() {
    return m_toString;
  }

  private static int m_queryTimeout;
  public static int getQueryTimeout() {
    return m_queryTimeout;
  }

  /**
   * Not null after the constructor; all error and progress output of this class goes through it.
   */
  protected AbstractMessages m_amessages;
  private PlsqlMethodWriter m_plsqlMethodWriter;
  private JavaMethodWriter m_queueMethodWriter;
  private ConnectionWriter m_connectionWriter;
  private ConnectionWriter m_queueConnectionWriter;
  public final static int JAVA_PARAM_LIMIT = 200;

  /**
   * Adds a commented method-map line such as "# jpub.addmethodmap=GET_EMP:GET_EMP_WRAP" only when
   * a log is configured; lines added before a publisher is constructed are lost, because the
   * constructor resets the text.
   */
  public static void appendTypeMapLog(String sqlMethodName, String wrapperName) {
    if (m_typeMapLog != null) {
      m_typeMapLogText += "# jpub.addmethodmap=" + sqlMethodName +
          ":" + wrapperName + "\n";
    }
  }

  /** Resets the static variables to their defaults */
  public static void initStaticVariables() {
    // Clears the connection return type, the writer map and both wrapper buffers, and restores the
    // wrapper package, wrapper and dropper file names, subclass mode and log state; the grant and
    // revoke file names, capability flags, object map and other option-driven statics keep their
    // values.
    m_getConnectionReturnsType = null;
    m_writers = new Hashtable();
    m_sqlConvFunDecl = null;
    m_sqlConvFunBody = null;
    m_wrapperPackage = "JPUB_PLSQL_MAP";
    m_wrapperFile = "plsql_wrapper.sql";
    m_dropperFile = "plsql_dropper.sql";
    m_generateSubclass = 1;
    m_typeMapLog = null;
    m_typeMapLogAppend = false;
    m_typeMapLogText = "";
  }

}
