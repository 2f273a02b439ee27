/*
 * Reads style property files that control type mapping and turns them into StyleMap contents and
 * command-line options. Style files are line based, with keyword blocks such as OPTIONS, DEFINE,
 * TRANSFORMATION and MAPPING. An LNRStack hands out their lines and reads each INCLUDEd file
 * before going on with the file that included it. processStyleOptions turns the jpub.-prefixed
 * lines of OPTIONS blocks into dash options. processStyle reads the files twice: first to store
 * DEFINE blocks, then to build StyleMapEntry objects from TRANSFORMATION blocks. Style maps live
 * in a static table keyed by id, so initStaticVariables() must run first, and the maps persist
 * across calls.
 */
package oracle.j2ee.ws.db.publish;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Map;

/**
 * All state is static; instances are created only so that the inner LNRStack can be built.
 */
public class StyleMapFactory
{
  /**
   * Token count of a bare "HOLDER type" line, which only sets the holder type.
   */
  private static final int HOLDER_WITH_HOLDER_TYPE_COUNT = 2;
  /**
   * Token count of a four-word HOLDER line: type, one skipped token, then file name; such a line
   * also opens a holder text block that END_HOLDER closes.
   */
  private static final int HOLDER_WITH_HOLDER_TYPE_AND_FILE_COUNT = 4;

  public static void initStaticVariables()
  {
    // Replaces the id-to-StyleMap table and drops every map built so far; every other method reads
    // m_styleMaps and throws a NullPointerException if this has not run.
    m_styleMaps = new Hashtable();
  }

  public static void initStaticVariables(Options options)
  {
    // Creates the two standard maps if they are absent and passes them the options; maps created
    // later by a STYLE_MAP_ID line get their options in processStyle instead.
    getSubclassStyleMap().setOptions(options);
    getJdbcStyleMap().setOptions(options);
  }


  private static StyleMap getStyleMap(String id)
  {
    // Creates the map for an id on first use, so the same id returns the same StyleMap until
    // initStaticVariables() replaces the table.
    StyleMap sm = (StyleMap)m_styleMaps.get(id);
    if ( sm == null )
    {
      sm = new StyleMap();
      m_styleMaps.put(id, sm);
    }
    return sm;
  }

  public static StyleMap getSubclassStyleMap()
  {
    // This is also the id processStyle uses when a style never names a STYLE_MAP_ID.
    return getStyleMap("JDBC_TO_SUBCLASS");
  }

  public static StyleMap getJdbcStyleMap()
  {
    return getStyleMap("JAVA_TO_JDBC");
  }

  /**
   * Drops the entries of every style map before the styles are read again for the next type.
   */
  static void clearEntries()
  {
    // Covers every map in the table, including maps created under ids named in style files.
    for (Enumeration e = m_styleMaps.elements(); e.hasMoreElements(); )
      ((StyleMap) e.nextElement()).clearEntries();
  }

  /**
   * Collects, in reading order, the options of a style and of everything it includes. Only lines
   * inside OPTIONS ... END_OPTIONS that start with "jpub." count, and each becomes "-" plus the
   * rest, so "jpub.foo=bar" gives "-foo=bar". A trailing backslash joins the next line:
   * "jpub.a=x\" followed by "y" gives "-a=xy" after trimming. On an IOException the error is
   * reported and the lines gathered so far are returned.
   */
  static Vector processStyleOptions(  String  styleName
    , Options options
    , AbstractMessages   amessages)
  {
    // recursively process style
    //   copy all option lines into option vector
    //
    styleNames = new Hashtable();
    // Strips the extension, so "mystyle.properties" is looked up as "mystyle"; the lookup adds
    // .properties back.
    if ( styleName.indexOf(".properties") >-1 )
      styleName = styleName.substring(0, styleName.length() - ".properties".length());
    Vector optionLines = new Vector();

    try
    {
      StyleMapFactory factory = new StyleMapFactory();
      LNRStack lnrStack = factory.new LNRStack();
      // The top style is recorded in styleNames, so a later INCLUDE of it, or a repeated INCLUDE
      // of any style, is skipped; this also stops include cycles.
      lnrStack.push(styleName,styleNames);
      String line = null;
      boolean inOptions = false;
      String toBeContinued = null;

      while ( (line=lnrStack.readLine())!= null )
      {
        // INCLUDE is tested first, so it works even inside an OPTIONS block; the included file's
        // lines come next, before the rest of this file.
        if (line.startsWith("INCLUDE"))
        {
          String anotherStyleName = line.substring("INCLUDE".length()).trim();
          lnrStack.push(anotherStyleName,styleNames);
        } else if ( line.startsWith("OPTIONS") )
        {
          inOptions = true;
        } else if ( inOptions )
        {
          if ( line.startsWith("END_OPTIONS") )
          {
            inOptions = false;
            // Emits a continuation still pending when the block closes, that is, a last option
            // line that ended with a backslash.
            if (toBeContinued!=null)
              optionLines.addElement("-" + toBeContinued.substring("jpub.".length()));
          } else
          {
            boolean isContinuation = line.endsWith("\\");
            boolean inSQLComment = false;
            if ( isContinuation )
              line = line.substring(0,line.length()-1);
            line = line.trim();
            // A "--" prefix is removed and the line is then handled like any other, so "--
            // jpub.x=y" still yields "-x=y".
            if (line.startsWith("--") )
            {
              inSQLComment=true;
              line = line.substring(2).trim();
            }

            // A pending option takes in this line whatever it starts with, and is emitted once a
            // line without a trailing backslash arrives.
            if ( toBeContinued != null )
            {
              toBeContinued += line;
              if ( !isContinuation )
              {
                optionLines.addElement("-" + toBeContinued.substring("jpub.".length()));
                toBeContinued = null;
              }
            } else
            {
              // Outside a continuation, lines that do not start with "jpub." are ignored.
              if ( line.startsWith("jpub.") )
              {
                if (isContinuation)
                  toBeContinued=line;
                else optionLines.addElement("-" + line.substring("jpub.".length()));
              }
            }
          }
        }
      }
    } catch (IOException exn)
    {
      amessages.handleException(exn);
      // amessages must be a JPubMessages here, or the cast throws a ClassCastException.
      amessages.printError(((JPubMessages)amessages).propRead(styleName));
    }
    return optionLines;
  }

  /**
   * Loads a style and its includes into style maps in two passes over the same files. The first
   * pass handles STYLE_MAP_ID lines and stores every DEFINE block with its USE names. The second
   * pass builds one StyleMapEntry per MAPPING inside TRANSFORMATION blocks and records import
   * text, static text, subclass settings and default holder data. As a result, every definition
   * from any included file is stored before the first entry is added.
   */
  static void processStyle(  String  styleName
    , Options options
    , Map            map
    , AbstractMessages   amessages)
  {

    // recursively process style
    //   copy text of DEFINE block into style map

    if (styleName.indexOf(".properties") >-1 )
      styleName = styleName.substring(0, styleName.length() - ".properties".length());

    // Each pass gets its own name table, so each pass opens every included file again; with one
    // shared table the second pass would skip them all.
    styleNames1= new Hashtable();
    styleNames2= new Hashtable();

    try
    {
      StyleMap             styleMap = null;




      StyleMapFactory factory = new StyleMapFactory();
      LNRStack lnrStack = factory.new LNRStack();
      lnrStack.push(styleName,styleNames1);
      String line = null;
      String defineText = "";
      Vector defineUses = null;
      String defineKey  = null;
      boolean inDefine  = false;
      String styleMapID = "JDBC_TO_SUBCLASS";

      // process all style files for define statements
      //
      while ( (line=lnrStack.readLine())!= null )
      {
        if (line.startsWith("STYLE_MAP_ID"))
        {
          // A later STYLE_MAP_ID switches the map that the following defines go to.
          styleMapID = line.substring("STYLE_MAP_ID ".length()).trim();
          styleMap = StyleMapFactory.getStyleMap(styleMapID);
          styleMap.setOptions(options);
          styleMap.setMap(map) ;
        } else if (line.startsWith("INCLUDE"))
        {
          String anotherStyleName = line.substring("INCLUDE".length()).trim();
          lnrStack.push(anotherStyleName,styleNames1);
        } else if (line.startsWith("DEFINE"))
        {
          inDefine = true;
          // Everything after "DEFINE " is the key. The lines up to END_DEFINE form its text,
          // except USE lines, whose second token is recorded as a name the define uses.
          defineKey = line.substring("DEFINE ".length()).trim();
          defineText = "";
          defineUses = new Vector();
        } else if (inDefine)
        {
          StringTokenizer st = new StringTokenizer(line);
          // A USE line without a name is dropped; any other line is still matched on its full text
          // below.
          if ( st.hasMoreElements() && st.nextToken().equals("USE") )
          {
            if ( st.hasMoreElements() )
            {
              defineUses.addElement(st.nextToken());
            }
          } else if (line.startsWith("END_DEFINE"))
          {
            inDefine = false;
            if (styleMap==null)
              styleMap = StyleMapFactory.getStyleMap(styleMapID);
            // A define is stored only when END_DEFINE closes its block; one that is never closed
            // is lost.
            styleMap.define(defineKey, defineText,defineUses);
            defineText = "";
            defineUses = null;
          } else
            defineText+=convertComments(line);
        }
      }


      // Without any STYLE_MAP_ID line, the JDBC_TO_SUBCLASS map is used. The second pass ignores
      // STYLE_MAP_ID, so all of its entries go to the map that was current when the first pass
      // ended.
      if (styleMap==null)
        styleMap = StyleMapFactory.getStyleMap(styleMapID);


      {
      // Second pass: a fresh stack and name table start again at the top style and follow the same
      // includes.
      factory = new StyleMapFactory();
      lnrStack = factory.new LNRStack();
      lnrStack.push(styleName,styleNames2);
      boolean inOptions = false;
      boolean inTransformation = false;
      String toBeContinued = null;
      String importText        = "";
      String  transStaticText  = "";
      boolean inImport         = false;
      boolean inTransStatic    = false;
      Vector  smEntries        = new Vector();
      StyleMapEntry smEntry    = null;


      String mapStaticText     = "";
      String holderText        = "";
      String returnText        = "";
      String inText            = "";
      String outText           = "";
      String inAfterCallText   = "";
      String inoutAfterCallText= "";
      String outBeforeCallText = "";
      String inoutBeforeCallText = "";
      String intoJdbcTypeText  = "";
      String outofJdbcTypeText = "";

      // Each flag marks an open keyword block whose lines go to the matching text variable; when
      // more than one flag is set, the else-if chain below decides which block gets a line.
      boolean inMapping        = false;
      boolean inMapStatic      = false;
      boolean inHolder         = false;
      boolean inDefaultHolder  = false;
      boolean inReturn         = false;
      boolean inIn             = false;
      boolean inOut            = false;

      boolean inOutBeforeCall  = false;
      boolean inInoutBeforeCall= false;
      boolean inInoutAfterCall = false;
      boolean inInAfterCall    = false;
      boolean inIntoJdbcType   = false;
      boolean inOutofJdbcType  = false;

      // Only lines inside OPTIONS or TRANSFORMATION blocks, and INCLUDE lines, have any effect in
      // this pass; other lines are ignored.
      while ( (line=lnrStack.readLine())!= null )
      {
        // process mapping entries
        //
        if (line.startsWith("INCLUDE"))
        {
          String anotherStyleName = line.substring("INCLUDE".length()).trim();
          lnrStack.push(anotherStyleName,styleNames2);
        } else if ( line.startsWith("OPTIONS") )
        {
          inOptions = true;
        } else if (line.startsWith("TRANSFORMATION"))
        {
          // TRANSFORMATION resets import, define and static state and drops any unfinished
          // mapping; entries already collected stay in smEntries.
          inTransformation    = true;
          inMapping           = false;
          inImport            = false;
          inDefine            = false;
          inTransStatic       = false;
          smEntry             = null;
          importText          = "";
          defineText          = "";
          transStaticText     = "";
        } else if ( inOptions )
        {
          if ( line.startsWith("END_OPTIONS") )
          {
            inOptions = false;
          }
        } else if ( inTransformation )
        {
          if ( line.startsWith("END_TRANSFORMATION") )
          {
            // Closing the block hands its entries to the style map as an array and starts a new
            // list for the next TRANSFORMATION.
            inTransformation = false;
            StyleMapEntry[] entries = new StyleMapEntry[smEntries.size()];
            for ( int j = 0 ; j<smEntries.size() ; j++ )
              entries[j] = (StyleMapEntry)smEntries.elementAt(j);
            styleMap.addEntries(entries);
            smEntries           = new Vector();
          } else
          if (line.startsWith("SUBCLASS_INTERFACE") )
          {
            // Keeps the rest of the line after the keyword and one space exactly as written,
            // without trimming.
            styleMap.setSubclassInterface(
                      line.substring("SUBCLASS_INTERFACE ".length())) ;
          } else
          if (line.startsWith("SUBCLASS_EXCEPTION") )
          {
            styleMap.setSubclassException(
                      line.substring("SUBCLASS_EXCEPTION ".length())) ;
          } else
          if ( line.startsWith("IMPORT") )
          {
            inImport = true;
          } else if ( line.startsWith("DEFINE") )
          {
            // DEFINE blocks were stored by the first pass, so here their lines are only skipped
            // until END_DEFINE.
            inDefine = true;
          } else if ( line.startsWith("STATIC") && !inMapping )
          {
            // STATIC outside a MAPPING belongs to the transformation; inside a mapping it opens
            // the mapping's own static block, handled below.
            inTransStatic = true;
          } else if ( line.startsWith("MAPPING") )
          {
            // Each MAPPING starts a new entry bound to the current style map and clears the
            // per-mapping texts; the entry joins smEntries only at END_MAPPING.
            inMapping           = true;
            inReturn            = false;
            inHolder            = false;
            inIn                = false;
            inOut               = false;
            inMapStatic         = false;
            inInAfterCall       = false;
            inOutBeforeCall     = false;
            inInoutBeforeCall   = false;
            smEntry             = new StyleMapEntry(styleMap, map);
            holderText          = "";
            returnText          = "";
            inText              = "";
            outText             = "";
            mapStaticText       = "";
            inAfterCallText     = "";
            outBeforeCallText   = "";
            inoutBeforeCallText = "";
          } else
          if ( line.startsWith("DEFAULT_HOLDER") )
          {
            // DEFAULT_HOLDER opens the block for the style map's default holder; its lines reach
            // the default-holder handling below only when no mapping takes them.
            inDefaultHolder     = true;
            inHolder            = false;
            inOut               = false;
            inInAfterCall       = false;
            inOutBeforeCall     = false;
            holderText          = "";
            outText             = "";
            inAfterCallText     = "";
            outBeforeCallText   = "";
          } else
          {
            // now append selected stuff to corresponding
            // text variables
            //

            if ( inImport )
            {
              if ( line.startsWith("END_IMPORT") )
              {
                inImport = false;
                styleMap.setImportText(importText);
                importText = "";
              } else
              {
                importText += convertComments(line);
              }
            } else if ( inTransStatic )
            {
              if ( line.startsWith("END_STATIC") )
              {
                inTransStatic = false;
                styleMap.setTransStaticText(transStaticText);
                transStaticText = "";
              } else
              {
                transStaticText += convertComments(line);
              }
            } else if (inDefine)
            {
              if ( line.startsWith("END_DEFINE") )
              {
                inDefine = false;
              }
            } else
            {
            // lines a mapping does not take up go on to the default holder
            boolean toDefaultHolder = !inMapping;
            if ( inMapping )
            {
              // top-level style map options
              //
              StringTokenizer st = new StringTokenizer(line);
              // Keywords are tested before block contents, so a body line that starts with a
              // keyword such as IN or OUT opens a block instead of being added as text. Longer
              // keywords are tested before their prefixes, for example RETURN_ERROR before RETURN
              // and IN_AFTER_CALL before IN.
              if ( st.hasMoreElements() && st.nextToken().equals("USE") )
              {
                if ( st.hasMoreElements() )
                {
                  smEntry.addUse(st.nextToken());
                }
              } else if ( line.startsWith("END_MAPPING") )
              {
                inMapping = false;
                smEntries.addElement(smEntry);
              } else if (line.startsWith("SOURCETYPE implements") )
              {
                // "SOURCETYPE implements X" passes true and plain "SOURCETYPE X" passes false; the
                // longer form must be tested first because it also starts with SOURCETYPE.
                smEntry.setSourceType(line.substring("SOURCETYPE implements "
                                                  .length()), true);
              } else if (line.startsWith("SOURCETYPE") )
              {
                smEntry.setSourceType(line.substring("SOURCETYPE "
                                                  .length()), false);
              } else if (line.startsWith("TARGETTYPE") )
              {
                smEntry.setTargetType(line.substring("TARGETTYPE "
                                                  .length())) ;
              } else if (line.startsWith("TARGETSUFFIX") )
              {
                // TARGETSUFFIX is trimmed, while CONDITION keeps everything after the keyword,
                // leading space included.
                smEntry.setTargetSuffix(line.substring("TARGETSUFFIX"
                                                  .length()).trim()) ;
              } else if (line.startsWith("CONDITION") )
              {
                smEntry.setCondition(line.substring("CONDITION"
                                                  .length())) ;
              } else if (line.startsWith("NEED_CONNECTION") )
              {
                smEntry.setNeedConnection() ;
              } else if (line.startsWith("UNWRAP_SQL_COLLECTION") )
              {
                smEntry.setUnwrapSqlCollection(true) ;
              } else if (line.startsWith("HOLDER") )
              {
                StringTokenizer stnz = new StringTokenizer(line);
                // A two-token line only sets the type; with four tokens the third is skipped and
                // the fourth is the file name; any other count changes nothing.
                if (stnz.countTokens() == HOLDER_WITH_HOLDER_TYPE_COUNT)
                {
                  stnz.nextToken();
                  smEntry.setHolderType(stnz.nextToken()) ;
                }
                else if (stnz.countTokens() == HOLDER_WITH_HOLDER_TYPE_AND_FILE_COUNT)
                {
                  inHolder  = true;
                  stnz.nextToken();
                  smEntry.setHolderType(stnz.nextToken()) ;
                  stnz.nextToken();
                  smEntry.setHolderFileName(stnz.nextToken()) ;
                }

              } else if (line.startsWith("IN_ERROR") )
              {
                smEntry.setInError(line.substring("IN_ERROR "
                                                  .length())) ;
              } else if (line.startsWith("OUT_ERROR") )
              {
                smEntry.setOutError(line.substring("OUT_ERROR "
                                                  .length())) ;
              } else if (line.startsWith("RETURN_ERROR") )
              {
                smEntry.setReturnError(line.substring("RETURN_ERROR "
                                                  .length())) ;
              } else if (line.startsWith("RETURN") )
              {
                inReturn = true;
              } else if (line.startsWith("IN_AFTER_CALL") )
              {
                inInAfterCall   = true;
                inAfterCallText = "" ;
              } else if (line.startsWith("OUT_BEFORE_CALL") )
              {
                inOutBeforeCall   = true;
                outBeforeCallText = "" ;
              } else if (line.startsWith("INOUT_BEFORE_CALL") )
              {
                inInoutBeforeCall   = true;
                inoutBeforeCallText = "" ;
              } else if (line.startsWith("INOUT_AFTER_CALL") )
              {
                inInoutAfterCall   = true;
                inoutAfterCallText = "" ;
              } else if (line.startsWith("INTO_JDBC_TYPE") )
              {
                inIntoJdbcType   = true;
                intoJdbcTypeText= "" ;
              } else if (line.startsWith("OUTOF_JDBC_TYPE") )
              {
                inOutofJdbcType   = true;
                outofJdbcTypeText = "" ;
              } else if (line.startsWith("IN") )
              {
                inIn = true;
              } else if (line.startsWith("OUT") )
              {
                inOut = true;
              } else if (line.startsWith("STATIC") )
              {
                inMapStatic = true;
              } else if ( inHolder )
              {
                if ( line.startsWith("END_HOLDER") )
                {
                  inHolder = false;
                  smEntry.setHolderText(holderText) ;
                  holderText  = "";
                } else
                {
                  // Body lines of a mapping's text blocks are indented by four spaces, and their #
                  // comments are turned into // comments.
                  holderText+="    " + convertComments(line);
                }
              } else if ( inReturn )
              {
                if ( line.startsWith("END_RETURN") )
                {
                  inReturn = false;
                  smEntry.setReturnText(returnText) ;
                  returnText  = "";
                } else
                { returnText+="    " + convertComments(line);
                }
              } else if ( inIn )
              {
                if ( line.startsWith("END_IN") )
                {
                  inIn = false;
                  smEntry.setInText(inText) ;
                  inText  = "";
                } else
                { inText+="    " + convertComments(line);
                }
              } else if ( inOut )
              {
                if ( line.startsWith("END_OUT") )
                {
                  inOut = false;
                  smEntry.setOutText(outText) ;
                  outText  = "";
                } else
                { outText+="    " + convertComments(line);
                }
              } else if ( inMapStatic && line.startsWith("END_STATIC") )
              {
                 inMapStatic = false;
                 smEntry.setStaticText(mapStaticText) ;
                 mapStaticText  = "";
              } else
              {
              // a line of an open STATIC block is also passed on to the blocks below
              if ( inMapStatic )
                mapStaticText+="    " + convertComments(line);
              //in map entry
              if (inInAfterCall)
              {
                if ( line.startsWith("END_IN_AFTER_CALL") )
                {
                  inInAfterCall = false;
                  smEntry.setInAfterCallText(inAfterCallText) ;
                  inAfterCallText  = "";
                } else
                { inAfterCallText+="    " + convertComments(line);
                }
              }  else //in map entry
              if (inOutBeforeCall)
              {
                if ( line.startsWith("END_OUT_BEFORE_CALL") )
                {
                  inOutBeforeCall = false;
                  smEntry.setOutBeforeCallText(outBeforeCallText) ;
                  outBeforeCallText  = "";
                } else
                { outBeforeCallText+="    " + convertComments(line);
                }
              }  else //in map entry
              if (inInoutBeforeCall )
              {
                if ( line.startsWith("END_INOUT_BEFORE_CALL") )
                {
                  inInoutBeforeCall = false;
                  smEntry.setInoutBeforeCallText(inoutBeforeCallText) ;
                  inoutBeforeCallText  = "";
                } else
                { inoutBeforeCallText+="    " + convertComments(line);
                }
              }  else //in map entry
              if (inInoutAfterCall )
              {
                if ( line.startsWith("END_INOUT_AFTER_CALL") )
                {
                  inInoutAfterCall = false;
                  smEntry.setInoutAfterCallText(inoutAfterCallText) ;
                  inoutAfterCallText  = "";
                } else
                { inoutAfterCallText+="    " + convertComments(line);
                }
              }  else //in map entry
              if (inIntoJdbcType )
              {
                if ( line.startsWith("END_INTO_JDBC_TYPE") )
                {
                  inIntoJdbcType = false;
                  smEntry.setProp("INTO_JDBC_TYPE",intoJdbcTypeText) ;
                  intoJdbcTypeText  = "";
                } else
                { intoJdbcTypeText+="    " + convertComments(line);
                }
              }  else //in map entry
              if (inOutofJdbcType )
              {
                if ( line.startsWith("END_OUTOF_JDBC_TYPE") )
                {
                  inOutofJdbcType = false;
                  smEntry.setProp("OUTOF_JDBC_TYPE",outofJdbcTypeText) ;
                  outofJdbcTypeText  = "";
                } else
                { outofJdbcTypeText+="    " + convertComments(line);
                }
              } else
                toDefaultHolder = true;
              }

            }
            // A line gets here when no mapping is open, or when an open mapping has no block that
            // took it; it is then used only while a DEFAULT_HOLDER block is open.
            if (toDefaultHolder && inDefaultHolder)
            {
              if (line.startsWith("END_DEFAULT_HOLDER" ))
              {
                inDefaultHolder = false;
                inHolder = false;
              } else
              if (line.startsWith("HOLDER") )
              {
                // Same token rules as a mapping's HOLDER line, but the type, file name and later
                // holder text go to the style map's default holder.
                StringTokenizer stnz = new StringTokenizer(line);
                if (stnz.countTokens() == HOLDER_WITH_HOLDER_TYPE_COUNT)
                {
                  stnz.nextToken();
                  styleMap.setDefaultHolderType(stnz.nextToken()) ;
                }
                else if (stnz.countTokens() == HOLDER_WITH_HOLDER_TYPE_AND_FILE_COUNT)
                {
                  inHolder  = true;
                  stnz.nextToken();
                  styleMap.setDefaultHolderType(stnz.nextToken()) ;
                  stnz.nextToken();
                  styleMap.setDefaultHolderFileName(stnz.nextToken()) ;
                }
              } else if (line.startsWith("OUT_BEFORE_CALL") )
              {
                inOutBeforeCall   = true;
                outBeforeCallText = "" ;
              } else if (line.startsWith("INOUT_BEFORE_CALL") )
              {
                inInoutBeforeCall   = true;
                inoutBeforeCallText = "" ;
              } else if (line.startsWith("OUT") )
              {
                // Only reached for OUT lines that are not OUT_BEFORE_CALL, which is tested first.
                inOut   = true;
                outText = "" ;
              } else if (line.startsWith("INOUT_AFTER_CALL") )
              {
                inInoutAfterCall   = true;
                inoutAfterCallText = "" ;
              } else if ( inHolder )
              {
                if ( line.startsWith("END_HOLDER") )
                {
                  inHolder = false;
                  styleMap.setDefaultHolderText(holderText) ;
                  holderText  = "";
                } else
                { holderText+="    " + convertComments(line);
                }
              } else if ( inOutBeforeCall )
              {
                 if ( line.startsWith("END_OUT_BEFORE_CALL") )
                 {
                   inOutBeforeCall = false;
                   // The default holder stores each block's text under the name of its keyword.
                   styleMap.setDefaultHolderProp("OUT_BEFORE_CALL", outBeforeCallText) ;
                 } else
                 {  outBeforeCallText+="    " + convertComments(line);
                 }
              } else if (inInoutBeforeCall )
              {
                 if ( line.startsWith("END_INOUT_BEFORE_CALL") )
                 {
                   inInoutBeforeCall = false;
                   styleMap.setDefaultHolderProp("INOUT_BEFORE_CALL", inoutBeforeCallText) ;
                 } else
                 {  inoutBeforeCallText+="    " + convertComments(line);
                 }
              } else   if (inOut)
              {
                if ( line.startsWith("END_OUT") )
                {
                  inOut = false;
                  styleMap.setDefaultHolderProp("OUT", outText) ;
                  outText  = "";
                } else
                { outText+="    " + convertComments(line);
                }
              } else if (inInoutAfterCall )
              {
                if ( line.startsWith("END_INOUT_AFTER_CALL") )
                {
                  inInoutAfterCall = false;
                  styleMap.setDefaultHolderProp("INOUT_AFTER_CALL", inoutAfterCallText) ;
                  inoutAfterCallText  = "";
                } else
                { inoutAfterCallText+="    " + convertComments(line);
                }
              }
            }
            }
          }
        }
      }
  }
    } catch (IOException exn)
    {
      // Reading stops at the first I/O failure; whatever the maps received before it stays in
      // place.
      amessages.handleException(exn);
      amessages.printError(((JPubMessages)amessages).propRead(styleName));
    }
  }


  /**
   * A stack of open readers that yields one stream of lines from a style and its includes. The
   * reader pushed last is read until it ends and is then popped, so an included file is read in
   * full right after its INCLUDE line. For a file A that includes B, the lines come as A up to the
   * INCLUDE, then all of B, then the rest of A.
   */
  private class LNRStack
  {
    LNRStack()
    {
      readers = new Vector();
    }
    /**
     * Ignores null names and names already in ht. The name is recorded before the file is opened,
     * so a file that fails to open is not tried again in the same pass, and nothing is pushed for
     * it.
     */
    void push(String styleName, Hashtable ht)
    {
      if ( styleName == null )
        return;
      if ( (ht).get(styleName) != null )
      {
        return;
      }
      (ht).put(styleName,styleName);
      LineNumberReader lnr = getLineNumberReader(styleName);
      if ( lnr != null )
         readers.addElement(lnr);
    }
    /**
     * Returns the next line of the top reader and pops readers that have ended; it returns null
     * only once every reader has ended.
     */
    String readLine() throws IOException
    {
      while ( peek() != null )
      {
        String line = peek().readLine();
        if (line != null )
          return line;
        pop();
      }
      return null;
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    private LineNumberReader pop()
    {
      if ( readers.size() < 1 )
      {
        return null;
      }
      LineNumberReader lnr = (LineNumberReader)readers.elementAt(readers.size()-1);
      readers.removeElementAt(readers.size()-1);
      return lnr;
    }
    private LineNumberReader peek()
    {
      if ( readers.size() < 1 )
      {
        return null;
      }
      return (LineNumberReader)readers.elementAt(readers.size()-1);
    }
    private Vector readers ;
    private Hashtable h;

    /**
     * Turns a style name into a reader by trying, in order, a jar entry, a resource under the
     * message package, a resource path built from the name, and finally a file at that path. Any
     * exception is reported on standard error and gives null.
     */
    private LineNumberReader getLineNumberReader(String styleName)
    {
      String style_props = null;
      LineNumberReader lis = null;
      try
      {
      InputStream is = null;
      // A name of the form jarPath#entry is read from that jar; the entry is tried as written, and
      // if it is absent, with .properties appended.
      if ( styleName.indexOf("#")>-1 )
      {
        String stylePath = null;
        stylePath = styleName.substring(0, styleName.indexOf("#"));
        styleName = styleName.substring(styleName.indexOf("#")+1);

        JarFile jar = new JarFile(stylePath);
        JarEntry jarEntry = null;
        if ( jar.getEntry(styleName)==null)
          jarEntry = jar.getJarEntry(styleName + ".properties");
        else jarEntry = jar.getJarEntry(styleName);
        is = jar.getInputStream(jarEntry);
      }
        if ( is == null )
        {
            // Bundled styles: "mystyle" becomes oracle/j2ee/ws/db/mesg/mystyle.properties, looked
            // up through this class and then through the class loaders.
            style_props = "oracle/j2ee/ws/db/mesg/" + styleName + ".properties";
            is = StyleMapFactory.class.getResourceAsStream(style_props);
            if (is == null)
                is = ClassLoader.getSystemResourceAsStream(style_props);
            ClassLoader cl = StyleMapFactory.class.getClassLoader();
            if (is == null)
              is = ClassLoader.getSystemResourceAsStream(style_props);
            if (is == null)
              is = cl.getResourceAsStream(style_props);
        }
      // A name containing a slash is used as a path; otherwise dots become slashes, so "a.b.c"
      // gives "a/b/c.properties". The same path is used as the file name below.
      if (styleName.indexOf("/")>-1)
        style_props = styleName + ".properties";
      else style_props = styleName.replace('.','/') + ".properties";
      if ( is == null )
      {
        is = StyleMapFactory.class.getResourceAsStream(style_props);
        if (is == null)
            is = ClassLoader.getSystemResourceAsStream(style_props);
        ClassLoader cl = StyleMapFactory.class.getClassLoader();
        if ( cl == null)
        {
            if (is == null)
            is = ClassLoader.getSystemResourceAsStream(style_props);
        }
        else
        {
            if (is == null)
            is = ClassLoader.getSystemResourceAsStream(style_props);
        }
      }
      if (is == null)
      {
        // A relative path resolves against the working directory; a missing file throws
        // FileNotFoundException, which the catch turns into a null result.
        File stylefile = new File(style_props);
        lis = new LineNumberReader(new InputStreamReader(new FileInputStream(stylefile)));
      } else
        lis = new LineNumberReader(new InputStreamReader(is));
      }
      catch(Exception e)
      {
          // After a jarPath#entry split, the printed name is only the entry part.
          System.err.println("error processing style " + styleName);
      }
      return lis;
    }

  }



  /**
   * Turns a leading # comment into a Java line comment and ends every line with a newline; for
   * example "# note" becomes "// note\n" and "x = 1;" becomes "x = 1;\n".
   */
  private final static String convertComments(String line)
  {
    if ( line.startsWith("#") )
      return "//" + (line.length()>1?line.substring(1):"") + "\n";
    else return line + "\n";
  }

  /**
   * Style maps by id, such as JDBC_TO_SUBCLASS or an id given by STYLE_MAP_ID.
   */
  private static Hashtable m_styleMaps;
  /**
   * Names already pushed during the current processStyleOptions call; replaced at each call.
   */
  private static Hashtable styleNames = null;
  /**
   * Name tables for the two processStyle passes; both are replaced at each call.
   */
  private static Hashtable styleNames1 = null;
  private static Hashtable styleNames2 = null;
}
