// work: the route that arouter-compiler 1.5.2 cannot write. It refuses @Route on an androidx
// Fragment ("The @Route is marked on unsupported class"), so the home's work tab
// (/finowork/workFragment, which ChatUIManagerImpl.workFragment() navigates to) is entered here as
// the compiler enters a fragment: the finowork group is the generated one plus this route. ARouter
// loads the roots in name order, so this root, after ARouter$$Root$$finochat, names the group.
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finowork.home.WorkFragment;

import java.util.Map;

public class ARouter$$Root$$finowork implements IRouteRoot {
    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("finowork", WorkGroup.class);
    }

    public static class WorkGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            new ARouter$$Group$$finowork().loadInto(atlas);
            atlas.put(RouterMap.WORK_WORK_FRAGMENT, RouteMeta.build(RouteType.FRAGMENT, WorkFragment.class,
                    RouterMap.WORK_WORK_FRAGMENT, "finowork", null, -1, -2147483648));
        }
    }
}
