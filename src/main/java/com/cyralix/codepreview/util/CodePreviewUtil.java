/*
 * Builds a before-and-after preview of generated code under the Eclipse configuration area. The
 * project's current output is copied into an "Old" folder, and code is then regenerated into a
 * parallel "New" folder so the two trees can be compared file by file. updateTemplateFile drives
 * this, and generation runs once for each context the resolver returns. Each pass runs inside a
 * ContextScope that is always exited. getFileOldPath maps a file under New back to its counterpart
 * under Old.
 */
package com.cyralix.codepreview.util;

import com.cyralix.codegenerate.codetemplate.GenerateTemplateCode;
import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;
import com.cyralix.codegenerate.context.ContextResolver;
import com.cyralix.codegenerate.context.GenerateContext;
import com.cyralix.codegenerate.filegenerate.FileGenerate;
import com.cyralix.codegenerate.filegenerate.GenerateCodeAction;
import com.cyralix.codegenerate.filegenerate.TrustZoneGenerator;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.mwcodegenerate.baseinfo.MwGenerateCode;
import com.cyralix.periconfigview.ProjectManagerView;
import com.cyralix.periconfigview.utils.PerisConfigUtil;
import com.cyralix.periconfigview.utils.ProjectManagerSettingUtil;
import com.cyralix.venustool.GeneralPathUtil;
import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;
import com.cyralix.venustool.context.ContextScope;

import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CodePreviewUtil {
    /**
	 * 保存模板配置到指定路径
	 * 
	 * @param projectPath  当前生成文件的目录
	 *
	 */
    public static void updateTemplateFile(String projectPath) {
    	// Order matters here, because UpdateOldDirFile calls DeleteDir, which wipes both Old and
    	// New. Generating first would erase the new output.
    	UpdateOldDirFile(projectPath);
    	
    	GenerateNewCodeFile(projectPath);
    }
    
    /*
     * 删除模板配置的config 文件中的Old和New中两个文件夹
     */
    public static void DeleteDir() {
    	
		String oldPath = GetOldFilePath();
		String newPath = GetNewFilePath();
		
		File oldDir = new File(oldPath);
		if(oldDir.exists()){
			deleteDirectoryRecursively(oldDir);
		}
		File newDir = new File(newPath);
		if(newDir.exists())
			deleteDirectoryRecursively(newDir);
	}
    
    /*
     * 将工程下的配置代码文件拷贝到config[old]文件夹
     */
    public static void UpdateOldDirFile(String projectPath) {
    	//old 
		DeleteDir();
		
		String configPath = GetOldFilePath();
		// The whole project tree is copied, not only inc and src. If projectPath does not exist,
		// Old stays absent after the delete above.
		copyDirectoryByPath(projectPath, configPath);
		
	}
    
    //将filePath 的所有文件拷贝到config下
    public static void copyDirectoryByPath(String sourcePath, String targetPath)
    {
    	File sourceDir = new File(sourcePath);
    	File targetDir = new File(targetPath);

		// A missing source is skipped silently, and the target is then neither created nor
		// touched.
		if (!sourceDir.exists()) {
    		return;
    	}
		
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		 try {
			copyDirectory(sourceDir, targetDir);
		} catch (Exception e) {
			// Copy failures are only logged, so a partly copied tree can remain and callers are
			// not told.
			LogManager.getInstance().logThrowable("GDLogTest", e);
		}
    }
    
    /*
     * 生成新代码到config[new]文件夹
     */
    public static void GenerateNewCodeFile(String projectPath) {
    	String configRoot = GetNewFilePath();
		// The template definitions are parsed once and shared by every context in the loop below.
		TemplateGroupStruct codeTemplateObj = GenerateCodeAction.getInstance().parseCodeTemplate();
		PerisConfigUtil.InitGeneralandSysPeriCofigInfo();
		LinkedHashMap<String, String> liveProjectSetting = ProjectManagerView.getInstance().getGDProjectManagerSetting();
		// The stored settings map is replaced only when the view supplies one; otherwise the
		// previously stored settings stay in effect.
		if(liveProjectSetting != null)
			ProjectManagerSettingUtil.setProjectManagerSettingMap(liveProjectSetting);
		
		ContextResolver resolver = new ContextResolver(projectPath, GlobalVariables.getInstance().ProjectName);
		List<GenerateContext> contexts = resolver.resolveForGeneration();
		for (GenerateContext ctx : contexts) {
		    generateNewCodeForContext(ctx, configRoot, codeTemplateObj);
		}
    }

    private static void generateNewCodeForContext(GenerateContext ctx, String configRoot, TemplateGroupStruct codeTemplateObj) {
        String sourceRoot = ctx.getOutputRoot();
        // The default context writes straight into New, while any other context gets a subfolder.
        // For example, a context whose getDirName() is d writes to New/d.
        String targetRoot = ctx.isDefault()
                ? configRoot
                : (configRoot + File.separator + ctx.getDirName());

        /* 提供 inc/src 基本目录，供后续公共代码生成使用 */
        new File(targetRoot + File.separator + "src").mkdirs();
        // mkdirs also creates New itself and any missing parents on the first run.
        new File(targetRoot + File.separator + "inc").mkdirs();

        // The context's existing inc and src output is copied in before generation, so generators
        // write on top of it. Files they do not rewrite keep their project contents.
        copyDirectoryByPath(sourceRoot + File.separator + "inc", targetRoot + File.separator + "inc");
        copyDirectoryByPath(sourceRoot + File.separator + "src", targetRoot + File.separator + "src");

        // The context is entered before any generator runs so they can read it. The finally block
        // clears it even when generation throws. A runtime exception still leaves the loop and
        // skips any remaining contexts.
        ContextScope.enter(ctx);
        try {
		    FileGenerate FileGenerateObj = new FileGenerate(targetRoot, GlobalSelectInfo.getInstance().getMcuSeletorInfo().getCodeGroup(), codeTemplateObj);
		    FileGenerateObj.GenerateCodeFile();
		    // The TrustZone step runs only for secure contexts, and only after the common files
		    // are generated.
		    if (ctx.isSecure()) {
		        new TrustZoneGenerator(targetRoot, ctx, codeTemplateObj).generate();
		    }
		    try {
			    // IO and template errors from this step are logged, and generation still continues
			    // to the template step.
			    MwGenerateCode.getInstance().generateProcess(targetRoot, true);
		    } catch (IOException e) {
			    LogManager.getInstance().logThrowable("GDLogTest", e);
		    } catch (TemplateException e) {
			    LogManager.getInstance().logThrowable("GDLogTest", e);
		    }
		    generateTemplateCode(targetRoot, codeTemplateObj);
        } finally {
            ContextScope.exit();
        }
    }
    
    /*
     * 获取new文件夹的路径
     */
    public static String GetNewFilePath() {
    	// No separator is added after getEclipsePath(), so this path is well formed only if that
    	// value already ends with one.
    	return GeneralPathUtil.getEclipsePath() + "configuration" + File.separator +"com.cyralix.config" + File.separator + "New";
	}
    
    /*
     * 获取old文件夹的路径
     */
    public static String GetOldFilePath() {
    	return GeneralPathUtil.getEclipsePath() + "configuration" + File.separator +"com.cyralix.config" + File.separator + "Old";
	}
    
    /**
     * Directories are created as needed and files are overwritten with REPLACE_EXISTING. Target
     * files that are missing from the source are never removed. If list() returns null, that
     * directory's contents are skipped.
     */
    private static void copyDirectory(File source, File target) throws Exception {
	    if (source.isDirectory()) {
	      if (!target.exists())
	        target.mkdir(); 
	      String[] files = source.list();
	      if (files != null) {
	        for (String file : files) {
	          File sourceFile = new File(source, file);
	          File targetFile = new File(target, file);
	          copyDirectory(sourceFile, targetFile);
	        } 
	      }
	    } else {
	    	Files.copy(source.toPath(), 
	    			target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	    } 
	   
	}
    
    // 删除文件夹
    public static boolean deleteDirectoryRecursively(File directory) {
        // Returns false for null or missing paths; otherwise it returns the result of the final
        // delete.
        if (directory == null || !directory.exists()) {
            return false; // 文件夹不存在
        }

        if (directory.isDirectory()) {
        	//获取文件夹内的文件名
        	File[] files = directory.listFiles();
        	if(files != null) {
	            for(File currentTarget: files) {
	            	// Results from deleting children are ignored. If any child survives, the final
	            	// delete of the now non-empty directory fails and returns false.
	            	if(currentTarget.isDirectory())//递归删除文件夹
	            		deleteDirectoryRecursively(currentTarget);
	            	else
	            		currentTarget.delete();//如果是文件直接删除
	            }
        	}
        } else {
            return directory.delete();
        }

        return directory.delete(); // 删除空文件夹
    }

    public static String getFileOldPath(File newFile) {
    	if(newFile == null)
    		return "";
    	
    	try {
			// Both paths are made canonical so that ".." segments or links cannot defeat the
			// prefix test. For example, New/inc/a.h keeps the suffix /inc/a.h, which is then
			// appended to the Old root.
			String newRoot = new File(GetNewFilePath()).getCanonicalPath();
	    	String newFilePath = newFile.getCanonicalPath();
	    	if(!newFilePath.startsWith(newRoot))
	    		return "";
	    	return GetOldFilePath() + newFilePath.substring(newRoot.length());
    	} catch (IOException e) {
			LogManager.getInstance().logThrowable("GDLogTest", e);
		}
    	
    	// Reached only after an IOException; null input and files outside New return "" earlier.
    	return "";
    }
    
    /**
     * The search is depth-first in listFiles order, descending into each subdirectory as it is
     * met. The first file whose name matches exactly wins. Returns null if nothing matches, or if
     * the argument is not a directory.
     */
    public static File findFileInDirectory(File directory, String fileName) {
        if (directory == null || !directory.isDirectory()) {
            return null;
        }

        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }

        for (File file : files) {
            if (file.isFile() && file.getName().equals(fileName)) {
                return file;
            }
            if (file.isDirectory()) {
                File result = findFileInDirectory(file, fileName);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }
	    
    //生成模板配置的代码;
    private static void generateTemplateCode(String GdcFilePath,TemplateGroupStruct codeTemplateObj) {
		// If the template groups have no entry for this key, the method returns and generates
		// nothing.
		String mcuGroup = GlobalSelectInfo.getInstance().getMcuSeletorInfo().getFirstPeriConfigAndCodePath();
		LinkedHashMap<String, TemplateInfoStruct> templateGroupMap = codeTemplateObj.getGroups();
		
		if (!templateGroupMap.containsKey(mcuGroup)) {
			return;
		}
		
		TemplateInfoStruct templateInfoObj = templateGroupMap.get(mcuGroup);
		LinkedHashMap<String, TemplateStruct> templateMap = templateInfoObj.getTemplate();
		
		//generate code ;
		for (Map.Entry<String, TemplateStruct> templateMapEntry : templateMap.entrySet()) {
            TemplateStruct templateObj = templateMapEntry.getValue();
            
            // Only entries whose source type equals "1" are generated. Each one is given its own
            // fresh, empty map.
            if(templateObj.getSourceType().equals("1")) {
            	LinkedHashMap<String, Object>perMap = new LinkedHashMap<String, Object>();
           	 	
            	GenerateTemplateCode obj = new GenerateTemplateCode(templateObj, perMap);
            	obj.generateCode(GdcFilePath, templateObj);
            }
		}
	}
}
