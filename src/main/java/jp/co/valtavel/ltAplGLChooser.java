/*
 * Picks an EGL configuration for an OpenGL ES 2 surface by trying seven attribute lists, from most
 * to least demanding, and returning the first match. Each attempt calls eglChooseConfig twice:
 * once with no array to count matches, then with an array of that size, returning element 0, the
 * best by EGL's sort order. The order is RGBA 8888 with 16-bit depth, 8-bit alpha with depth, RGBA
 * 4444 with depth, 4-bit alpha with depth, RGB 888, RGB 444, and finally ES2 alone.
 */
package jp.co.valtavel;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class ltAplGLChooser implements GLSurfaceView.EGLConfigChooser
{
    /**
     * EGL10 has no constant for the ES2 renderable bit, so it is declared here for use with
     * EGL_RENDERABLE_TYPE.
     */
    private static int EGL_OPENGL_ES2_BIT = 4; // OpenGL ES2 の識別子.
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        // Sizes in these lists are minimums, so a config with wider channels can still match;
        // every list ends with EGL_NONE, as EGL requires.
        int attrib8[] = {  
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                EGL10.EGL_RED_SIZE, 8, // 8bit Red のデータを指定  
                EGL10.EGL_GREEN_SIZE, 8, // 8bit Green のデータを指定  
                EGL10.EGL_BLUE_SIZE, 8, // 8bit Blue のデータを指定  
                EGL10.EGL_ALPHA_SIZE, 8, // 8bit Alpha のデータを指定  
                EGL10.EGL_DEPTH_SIZE, 16, // 16bitのDepth データーを指定  
                EGL10.EGL_NONE
          };


        // num_config[0] receives the number of matching configs; a false return or a count of zero
        // moves on to the next, looser list.
        int[] num_config = new int[1];
        if(egl.eglChooseConfig(display, attrib8, null, 0, num_config) == true
           && num_config[0] > 0){
            // The second call fills an array sized from the count, so a count of 5 gives five
            // slots, and configs[0] is returned.
            EGLConfig configs[] = new EGLConfig[num_config[0]];
            egl.eglChooseConfig(display, attrib8, configs, configs.length, num_config);
            return configs[0];
        }else{
            // Drops the colour channel sizes but keeps 8-bit alpha and 16-bit depth, so any RGB
            // depth with that alpha qualifies.
            int attrib8_no_stencil[] = {  
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                    EGL10.EGL_ALPHA_SIZE, 8, // 8bit Alpha のデータを指定  
                    EGL10.EGL_DEPTH_SIZE, 16, // 16bitのDepth データーを指定  
                    EGL10.EGL_NONE
            };

            num_config = new int[1];
            if(egl.eglChooseConfig(display, attrib8_no_stencil, null, 0, num_config) == true
               && num_config[0] > 0){
                EGLConfig configs[] = new EGLConfig[num_config[0]];
                egl.eglChooseConfig(display, attrib8_no_stencil, configs, configs.length, num_config);
                return configs[0];
            }else{

                // Same shape as the first list but with 4-bit channels, tried only after both
                // 8-bit lists find nothing.
                int attrib4[] = {  
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                        EGL10.EGL_RED_SIZE, 4, // 4bit Red のデータを指定  
                        EGL10.EGL_GREEN_SIZE, 4, // 4bit Green のデータを指定  
                        EGL10.EGL_BLUE_SIZE, 4, // 4bit Blue のデータを指定  
                        EGL10.EGL_ALPHA_SIZE, 4, // 4bit Alpha のデータを指定  
                        EGL10.EGL_DEPTH_SIZE, 16, // 16bitのDepth データーを指定  
                        EGL10.EGL_NONE
                };
                
                num_config = new int[1];
                if(egl.eglChooseConfig(display, attrib4, null, 0, num_config) == true
                   && num_config[0] > 0){
                    EGLConfig configs[] = new EGLConfig[num_config[0]];
                    egl.eglChooseConfig(display, attrib4, configs, configs.length, num_config);
                    return configs[0];
                }else{
                    // Keeps only ES2, 4-bit alpha and 16-bit depth, leaving all colour sizes open.
                    int attrib4_no_blue[] = {  
                            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                            EGL10.EGL_ALPHA_SIZE, 4, // 4bit Alpha のデータを指定  
                            EGL10.EGL_DEPTH_SIZE, 16, // 16bitのDepth データーを指定  
                            EGL10.EGL_NONE
                    };
 
                    num_config = new int[1];
                    if(egl.eglChooseConfig(display, attrib4_no_blue, null, 0, num_config) == true
                       && num_config[0] > 0){
                        EGLConfig configs[] = new EGLConfig[num_config[0]];
                        egl.eglChooseConfig(display, attrib4_no_blue, configs, configs.length, num_config);
                        return configs[0];
                    }else{
                        
                        // From here on no depth buffer is requested, so configs without one can
                        // match; only RGB channel sizes of at least 8 bits are required.
                        int attrib8_no_depth_and_stencil[] = {  
                                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                                EGL10.EGL_RED_SIZE, 8, // 8bit Red のデータを指定  
                                EGL10.EGL_GREEN_SIZE, 8, // 8bit Green のデータを指定  
                                EGL10.EGL_BLUE_SIZE, 8, // 8bit Blue のデータを指定  
                                EGL10.EGL_NONE
                        };
 
                        num_config = new int[1];
                        if(egl.eglChooseConfig(display, attrib8_no_depth_and_stencil, null, 0, num_config) == true
                           && num_config[0] > 0){
                            EGLConfig configs[] = new EGLConfig[num_config[0]];
                            egl.eglChooseConfig(display, attrib8_no_depth_and_stencil, configs, configs.length, num_config);
                            return configs[0];
                        }else{

                            // The same list without depth, but with 4-bit RGB minimums.
                            int attrib4_no_depth_and_stencil[] = {  
                                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                                    EGL10.EGL_RED_SIZE, 4, // 4bit Red のデータを指定  
                                    EGL10.EGL_GREEN_SIZE, 4, // 4bit Green のデータを指定  
                                    EGL10.EGL_BLUE_SIZE, 4, // 4bit Blue のデータを指定  
                                    EGL10.EGL_NONE
                            };

                            num_config = new int[1];
                            if(egl.eglChooseConfig(display, attrib4_no_depth_and_stencil, null, 0, num_config) == true
                               && num_config[0] > 0){
                                EGLConfig configs[] = new EGLConfig[num_config[0]];
                                egl.eglChooseConfig(display, attrib4_no_depth_and_stencil, configs, configs.length, num_config);
                                return configs[0];
                            }else{

                                // Asks only for ES2 support. With no match here, the method
                                // returns null, so the caller gets no config.
                                int attrib_no_depth_and_stencil[] = {  
                                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, // OpenGL ES2 の定義  
                                        EGL10.EGL_NONE
                                };
 
                                num_config = new int[1];
                                if(egl.eglChooseConfig(display, attrib_no_depth_and_stencil, null, 0, num_config) == true
                                   && num_config[0] > 0){
                                    EGLConfig configs[] = new EGLConfig[num_config[0]];
                                    egl.eglChooseConfig(display, attrib_no_depth_and_stencil, configs, configs.length, num_config);

                                    return configs[0]; // 最後の手段
                                }
                            }

                        }                        

                    }

                }
            }
        }
        return null;
    }
 
}
