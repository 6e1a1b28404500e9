// Stand-in for qstumn's VerticalTabLayout (q.rorbin.verticaltablayout), which no registry serves:
// a tab and its parts.
package q.rorbin.verticaltablayout.widget;

public interface ITabView {
    TabTitle getTitle();

    class TabBadge {
    }

    class TabIcon {
    }

    class TabTitle {
        private String content = "";
        private int colorSelected = 0xFF000000;
        private int colorNormal = 0xFF757575;

        public String getContent() {
            return content;
        }

        public int getColor(boolean selected) {
            return selected ? colorSelected : colorNormal;
        }

        public static class Builder {
            private final TabTitle title = new TabTitle();

            public Builder setContent(String content) {
                title.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                title.colorSelected = colorSelected;
                title.colorNormal = colorNormal;
                return this;
            }

            public TabTitle build() {
                return title;
            }
        }
    }
}
