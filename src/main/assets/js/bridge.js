/* 页面与 App (Java) 之间的桥。ES5，无依赖。 */
var API_BASE = "http://www.update-server.example/app/user/api/";
var IMG_BASE = "http://img.example/";

var bridgeTasks = {};
var bridgeNextTaskId = 1;

/*
 * 调用插件：callPlugin(className, functionName, data, success, error)
 * data 为字符串原样发送，对象先 JSON.stringify；success(result) 收到解析后的 JSON，error(msg) 收到错误文字。
 * 没有 androidPlugins（普通浏览器）时什么也不做。返回本次的 taskId。
 */
function callPlugin(className, functionName, data, success, error) {
  if (data === undefined || data === null) {
    data = "";
  } else if (typeof data !== "string") {
    data = JSON.stringify(data);
  }
  var taskId = bridgeNextTaskId++;
  bridgeTasks[taskId] = { success: success, error: error };
  if (window.androidPlugins && window.androidPlugins.plugin) {
    window.androidPlugins.plugin(JSON.stringify({
      className: className,
      functionName: functionName,
      data: data,
      taskId: taskId
    }));
  }
  return taskId;
}

/* Java 成功时调用：fireTask(taskId, '<json>')。任务不删除：工具栏按钮会多次回调同一个 taskId。 */
function fireTask(taskId, json) {
  var task = bridgeTasks[taskId];
  if (!task || !task.success) {
    return;
  }
  var result = null;
  if (typeof json === "string") {
    try {
      result = JSON.parse(json);
    } catch (e) {
      result = null;
    }
  } else if (json !== undefined) {
    result = json;
  }
  task.success(result);
}

/* Java 出错时调用：onError(taskId, '<msg>') */
function onError(taskId, msg) {
  var task = bridgeTasks[taskId];
  if (task && task.error) {
    task.error(msg);
  }
}

/* App 调用的钩子，页面可以覆盖 */
window.callJob = window.callJob || function () {};
window.keyboardShow = window.keyboardShow || function () {};

/* GET 一个 JSON 地址：ok(对象)，fail(文字) */
function getJson(url, ok, fail) {
  var xhr = new XMLHttpRequest();
  xhr.open("GET", url, true);
  xhr.onreadystatechange = function () {
    if (xhr.readyState !== 4) {
      return;
    }
    var res = null;
    if (xhr.status === 200) {
      try {
        res = JSON.parse(xhr.responseText);
      } catch (e) {
        res = null;
      }
    }
    if (res) {
      ok(res);
    } else if (fail) {
      fail("网络错误");
    }
  };
  xhr.send();
}

/* 页面标题交给 App 工具栏 */
document.addEventListener("DOMContentLoaded", function () {
  if (window.androidPageReady && window.androidPageReady.setTitle) {
    window.androidPageReady.setTitle(document.title);
  }
});
